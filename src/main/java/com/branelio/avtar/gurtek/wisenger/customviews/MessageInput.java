/*
 * A chat input bar that shows either a send button or voice and camera buttons, depending on
 * whether the field holds text, and reports events through one InputListener. Edits flow through
 * the TextWatcher methods: onTextChanged stores the text and reports that typing started, and
 * afterTextChanged schedules a typing-stopped report two seconds later. Holding the voice button
 * hides the text controls, reports that recording began and starts a once-a-second timer shown as
 * mm:ss. Releasing or cancelling the touch stops the timer and reports the elapsed time. Every
 * listener call is skipped while no listener is set.
 */
package com.branelio.avtar.gurtek.wisenger.customviews;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.R;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class MessageInput extends RelativeLayout
        implements View.OnClickListener, TextWatcher, View.OnTouchListener {
    protected ImageView messageSendButton;
    private ImageView messageCameraIntent;
    private ImageView voiceIntent;
    protected ImageView emojiButton;
    protected EmojiconEditText messageInput;
    /**
     * Latest text seen by onTextChanged; this is what onSubmit hands the listener.
     */
    private CharSequence input;
    protected ImageView emojiselectorSendButton;
    private LinearLayout recordTimeView;
    private EmojIconActions emojIcon;
    private Object REQUEST_PICTURE = 1001001;
    private InputListener inputListener;
    private Handler handler;
    private Runnable callback;
    boolean istypingstart = true;
    private Handler timehandler;
    private Runnable timeRunable;
    private Timer timer;

    /**
     * Recording start in uptime milliseconds, set by startrecord; timeInMilliseconds holds the
     * elapsed time as of the last one-second tick.
     */
    private long startTime = 0L;
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    TextView recordTimeTxt;

    public MessageInput(Context context) {
        super(context);
        init(context);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_message_input, this);
        messageInput = (EmojiconEditText) findViewById(R.id.messageInput);
        messageSendButton = (ImageView) findViewById(R.id.messageSendButton);
        messageCameraIntent = (ImageView) findViewById(R.id.camera_intent);
        voiceIntent = (ImageView) findViewById(R.id.voice_intent);
        emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        // Binds the emoji popup to the root view, the text field and the emoji button, and
        // ShowEmojIcon then enables it.
        emojIcon = new EmojIconActions(context, getRootView(), messageInput, emojiButton);

        recordTimeView = (LinearLayout) findViewById(R.id.recTimeView);
        recordTimeTxt = (TextView) findViewById(R.id.recording_time_text);
        emojIcon.ShowEmojIcon();

        emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {
            }

            @Override
            public void onKeyboardClose() {
            }
        });
        messageSendButton.setOnClickListener(this);
        messageCameraIntent.setOnClickListener(this);
        voiceIntent.setOnTouchListener(this);
        messageInput.addTextChangedListener(this);
        // Clearing the field runs onTextChanged once, which sets input to empty text and puts the
        // buttons in their no-text state: send hidden, voice and camera shown.
        messageInput.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.messageSendButton:
                // The field is cleared only when the listener accepts the message; with no
                // listener, onSubmit returns false and the text stays.
                boolean isSubmitted = onSubmit();
                if (isSubmitted) {
                    messageInput.setText("");
                }
                break;
            case R.id.camera_intent:
                openCamera();
                break;
        }
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    private boolean onSubmit() {
        return inputListener != null && inputListener.onSubmit(input);
    }

    private void openCamera() {
        if (inputListener != null) {
            inputListener.oncameraicoclick();
        }
    }

    private void openVoiceToSpeech(boolean recording) {
        if (inputListener != null) {
            inputListener.onVoiceClick(recording, timeInMilliseconds);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        input = s;
        // Any non-empty text shows only the send button, and a length of 0 brings back voice and
        // camera.
        messageSendButton.setEnabled(input.length() > 0);

        if (input.length() > 0) {
            messageSendButton.setVisibility(VISIBLE);
            voiceIntent.setVisibility(GONE);
            messageCameraIntent.setVisibility(GONE);
            if (inputListener != null)
                inputListener.onTyping(true);
            // Drops the pending typing-stopped callback before afterTextChanged posts a new one,
            // so while the user keeps typing, onTyping(false) fires once, two seconds after the
            // last edit.
            if (handler != null) {
                handler.removeCallbacks(callback);
            }
        } else {
            messageSendButton.setVisibility(GONE);
            voiceIntent.setVisibility(VISIBLE);
            messageCameraIntent.setVisibility(VISIBLE);
            if (inputListener != null)
                inputListener.onTyping(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The handler and callback are created on the first edit and reused, so removeCallbacks in
        // onTextChanged targets the same Runnable that was posted.
        if (handler == null) {
            handler = new Handler();
        }

        if (callback == null) {
            // reports typing stopped once no text change happened for a while
            callback = new Runnable() {
                @Override
                public void run() {
                    if (inputListener != null)
                        inputListener.onTyping(false);
                }
            };
        }
        handler.postDelayed(callback, 2000);
    }

    public void setText(String text) {
        messageInput.setText(text);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true below claims the whole gesture, so this view keeps getting the UP or
        // CANCEL event that ends the hold.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTimeView.setVisibility(VISIBLE);

                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.button_scale);
                voiceIntent.startAnimation(animation);
                emojiButton.setVisibility(GONE);
                messageCameraIntent.setVisibility(GONE);
                messageInput.setVisibility(GONE);
                // Recording is reported as started before startrecord resets and starts the timer.
                openVoiceToSpeech(true);

                startrecord();
                break;
            // A hold the system or a parent takes over ends the recording as a release does.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                if (motionEvent.getY() < -50) {

                    stoprecord();
                    openVoiceToSpeech(false);

                } else {
                    stoprecord();
                    openVoiceToSpeech(false);
                }
                // However the hold ends, the text controls come back and the time row is hidden.
                emojiButton.setVisibility(VISIBLE);
                messageCameraIntent.setVisibility(VISIBLE);
                messageInput.setVisibility(VISIBLE);
                recordTimeView.setVisibility(GONE);
                break;
        }
        return true;
    }

    /**
     * Resets the elapsed time, notes the start and schedules the first tick one second ahead. Each
     * tick reposts itself before updating, so it keeps running every second until stoprecord
     * removes it.
     */
    private void startrecord() {

        timeInMilliseconds = 0L;
        startTime = SystemClock.uptimeMillis();

        timer = new Timer();

        timehandler = new Handler();
        // updates the mm:ss recording time once per second
        timeRunable = new Runnable() {
            @Override
            public void run() {
                timehandler.postDelayed(this, 1000);
                // This value is what onVoiceClick receives on release, so a hold released at 2.5
                // seconds reports about 2000, taken at the last tick.
                timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
                updatedTime = timeSwapBuff + timeInMilliseconds;
                // Minutes are taken modulo the hour and seconds modulo the minute: at 75000 ms, 1
                // minute minus 0 and 75 seconds minus 60 give 01:15.
                String hms = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(updatedTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime)),

                        TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime))

                );

                if (recordTimeTxt != null) {

                    recordTimeTxt.setText(hms);
                }
            }
        };
        timehandler.postDelayed(timeRunable, 1000);

    }

    /**
     * Cancels the ticking and resets the shown time to 00:00; any exception, such as from a null
     * time text view, is swallowed so touch handling goes on.
     */
    private void stoprecord() {
        try {
            if (timer != null) {
                timer.cancel();
            }
            if (timehandler != null) {
                timehandler.removeCallbacks(timeRunable);
            }
            if (!recordTimeTxt.getText().toString().equals("00:00")) {
                recordTimeTxt.setText("00:00");
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here keeps the self-reposting tick from running after the view leaves the
        // window.
        stoprecord();
    }

    /**
     * Callbacks to the host: onSubmit returns whether the text was taken, and onVoiceClick gets
     * true when a hold starts and false with the elapsed milliseconds when it ends.
     */
    public interface InputListener {
        boolean onSubmit(CharSequence input);

        void oncameraicoclick();

        void onVoiceClick(boolean flag, long time);

        void onTyping(boolean istyping);
    }

}
