/*
 * Picks the top corner for the banner, relative to layout direction.
 */
package app.eldavo;

public enum BannerGravity {
    START,
    END,
}
