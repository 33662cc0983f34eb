/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package l2;

/** ExtractorsFactory. */
public class f_2 {
}
