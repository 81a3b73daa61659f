// Replaces Fabric's Kit (io.fabric.sdk.android:fabric), which the registry does not serve: the base of the
// kits handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
