/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package c4;

/** VideoSize. */
public class q_2 {
}
