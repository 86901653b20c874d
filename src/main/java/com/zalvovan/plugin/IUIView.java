package com.zalvovan.plugin;

import com.zalvovan.UIView;

/**
 * A UI-view plug-in, registered with the ActivityManager under its name.
 */
public interface IUIView extends IPlugin {
    void setLocation(int location, int option);

    void show(int type, UIView.UIViewListener listener);

    void close();
}
