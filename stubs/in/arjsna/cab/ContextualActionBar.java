// Replaces ContextualActionBar of the contextual action bar library (in.arjsna.cab), which the registry does
// not serve: start() puts a Toolbar in place of the ViewStub with the given id (or adds it to that view group)
// with the title, the close icon and the menu; finish() hides it, restore() shows it again.
package in.arjsna.cab;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;

/**
 * The first start builds the Toolbar, which takes the place of the ViewStub with the given id or
 * is added to the view group with that id. The menu, close icon and layout animation set before
 * that first start are applied then and not afterwards, while later setTitle and
 * setCloseDrawableRes calls go straight to the Toolbar. Each start calls onCreateCab and shows the
 * bar. The close icon and finish hide it, and they call onDestroyCab only if the bar was visible.
 */
public class ContextualActionBar {

    private final Activity mActivity;
    private final int mStubId;
    private int mMenuRes;
    private int mCloseDrawableRes;
    private int mLayoutAnimRes;
    private String mTitle;
    private Toolbar mToolbar;
    private CabCallback mCallback;

    public ContextualActionBar(Activity activity, int stubId) {
        mActivity = activity;
        mStubId = stubId;
    }

    public ContextualActionBar setMenu(int menuRes) {
        mMenuRes = menuRes;
        return this;
    }

    public ContextualActionBar setCloseDrawableRes(int drawableRes) {
        mCloseDrawableRes = drawableRes;
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(drawableRes);
        }
        return this;
    }

    public ContextualActionBar setTitle(String title) {
        mTitle = title;
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
        return this;
    }

    /** A layoutAnimation resource, played on the bar's items when it shows. */
    public ContextualActionBar setLayoutAnim(int animRes) {
        mLayoutAnimRes = animRes;
        return this;
    }

    public ContextualActionBar start(CabCallback callback) {
        mCallback = callback;
        if (mToolbar == null) {
            mToolbar = new Toolbar(mActivity);
            mToolbar.setBackgroundColor(Color.DKGRAY);
            mToolbar.setTitleTextColor(Color.WHITE);
            View target = mActivity.findViewById(mStubId);
            if (target instanceof ViewStub) {
                ViewGroup parent = (ViewGroup) target.getParent();
                int index = parent.indexOfChild(target);
                parent.removeViewInLayout(target);
                mToolbar.setId(mStubId);
                parent.addView(mToolbar, index, target.getLayoutParams());
            } else if (target instanceof ViewGroup) {
                ((ViewGroup) target).addView(mToolbar, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                throw new IllegalStateException("No ViewStub or ViewGroup with the given id");
            }
            if (mLayoutAnimRes != 0) {
                mToolbar.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(mActivity, mLayoutAnimRes));
            }
            if (mCloseDrawableRes != 0) {
                mToolbar.setNavigationIcon(mCloseDrawableRes);
            }
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            if (mMenuRes != 0) {
                mToolbar.inflateMenu(mMenuRes);
            }
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return mCallback.onCabItemClicked(item);
                }
            });
        }
        mToolbar.setTitle(mTitle);
        mCallback.onCreateCab(this, mToolbar.getMenu());
        show();
        return this;
    }

    public void finish() {
        if (mToolbar != null && mToolbar.getVisibility() == View.VISIBLE) {
            mToolbar.setVisibility(View.GONE);
            mCallback.onDestroyCab(this);
        }
    }

    public void restore() {
        if (mToolbar != null && mToolbar.getVisibility() != View.VISIBLE) {
            show();
        }
    }

    private void show() {
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.scheduleLayoutAnimation();
    }
}
