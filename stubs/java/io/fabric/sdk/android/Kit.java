// Stand-in for the Fabric crash-reporting service (see Fabric).
package io.fabric.sdk.android;

public abstract class Kit {
}
