package glzt.wificar.control;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
