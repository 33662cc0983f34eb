/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package p3;

/** Cue; the stand-in also uses it as the CueGroup that onCues(cueGroup) takes. */
public class c_2 {
}
