package one.touch.angryfruit;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
