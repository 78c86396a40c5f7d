/*
 * Holds one push button: its label, text colour, background colour and the deep link it opens.
 * CarouselNotification uses the label, colour and deep link when it adds the button.
 */
package in.co.cc.nsdk.fcm.payload;

/** A button of a basic, banner or text push: its text, colours and the deep link it opens. */
public class Action {
    /**
     * CarouselNotification passes this to Color.parseColor to tint the label; a value that does
     * not parse leaves the label plain.
     */
    private String color;
    private String text;
    private String bg_color;
    private String deepLinkType;
    private String deepLinkValue;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getDeepLinkType() {
        return deepLinkType;
    }

    public void setDeepLinkType(String deepLinkType) {
        this.deepLinkType = deepLinkType;
    }

    public String getDeepLinkValue() {
        return deepLinkValue;
    }

    public void setDeepLinkValue(String deepLinkValue) {
        this.deepLinkValue = deepLinkValue;
    }
}
