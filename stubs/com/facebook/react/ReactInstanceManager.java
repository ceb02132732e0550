/*
 * Stand-in for React Native's ReactInstanceManager, which runs the JavaScript engine: React
 * Native's native code and the JavaScript modules are not part of this project. It only keeps
 * the application that it is built for.
 */
package com.facebook.react;

import android.app.Application;

public class ReactInstanceManager {

    private final Application application;

    private ReactInstanceManager(Application application) {
        this.application = application;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private Application application;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(application);
        }
    }
}
