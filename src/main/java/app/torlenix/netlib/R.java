package app.torlenix.netlib;

public final class R {

	public static final class string {
		/**
		 * String for a blank string
		 */
		public static final int blank					=	0x7f060022;
		/**
		 * String for title of no network connectivity dialog
		 */
		public static final int noNetworkTitle			=	0x7f060023;
		/**
		 * String for message of no network connectivity dialog
		 */
		public static final int noNetworkMessage		=	0x7f060024;
		/**
		 * String for title of no cache information dialog
		 */
		public static final int noCacheTitle			=	0x7f060025;
		/**
		 * String for message of no cache information dialog
		 */
		public static final int noCacheMessage			=	0x7f060026;
	}
}
