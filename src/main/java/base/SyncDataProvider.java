package base;

import android.app.Application;

/**
 * The application's base class; it also names the namespaces of the commodities table.
 */
public abstract class SyncDataProvider extends Application {

    public enum Namespace {ISO4217}
}
