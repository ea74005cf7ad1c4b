// Stand-in for Play billing's Purchase (no store here): it stands for a paid item.
package com.welmetro.clipindia.inapp;

public class Purchase {
}
