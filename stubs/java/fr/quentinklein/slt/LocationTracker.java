// Stand-in for the SimpleLocationTracker library (fr.quentinklein.slt), which no registry serves.
// Written from the app's callers, which only declare fields of this type.
package fr.quentinklein.slt;

public class LocationTracker {
}
