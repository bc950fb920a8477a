/*
 * Stand-in for a vendor recorder library's audio source type (not the vendor's code), written from
 * d_2's callers: the recorder (a_2) hands itself over with each frame; no member is called on it.
 */
package android.goscam.media;

public interface b_2 {
}
