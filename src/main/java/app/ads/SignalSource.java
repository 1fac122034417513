/*
 * Abstract source that pairs a pending result future with its signal info.
 */
package app.ads;

import adcore.ResultFuture;
import adcore.SignalInfo;

public abstract class SignalSource
{
    public abstract ResultFuture getResultFuture();
    public abstract SignalInfo getSignalInfo();
}
