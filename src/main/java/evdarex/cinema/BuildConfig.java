package evdarex.cinema;

public final class BuildConfig {
	 public static final boolean DEBUG = false;
}
