/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package y2;

/** Metadata. */
public class a_2 {
}
