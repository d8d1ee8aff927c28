package solbezo.RemoteSecurity;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
