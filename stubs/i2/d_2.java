/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package i2;

/** AudioAttributes. */
public class d_2 {
}
