package app.eldavo;

/**
 * Mutable banner settings. Both colours are colour resource ids, because EldaVoView resolves
 * them with ContextCompat.getColor.
 */
public class BannerConfig {
    public String text;
    public int textColor;
    public int backgroundColor;
    public BannerGravity gravity;


    public BannerConfig(BannerGravity gravity, int backgroundColor, int textColor, String text) {
        this.gravity = gravity;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.text = text;
    }
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public BannerGravity getGravity() {
        return gravity;
    }

    public String getText() {
        return text;
    }
}
