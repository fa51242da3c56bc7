/*
 * Application subclass that adds nothing beyond the default startup.
 */
package app.renrirel;

import android.app.Application;

/**
 * 애플리케이션 시작 클래스
 */
public class RenrirelApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
