import javax.commerce.util.Money;

import quicktime.QTSession;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.util.RawEncodedImage;
import quicktime.util.QTHandle;

/**
 * Opens a session, uses the library, and closes the session.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        System.out.println("money: " + Money.Make("12.50 USD").plus(Money.Make("7.25 USD")).times(2));
        QTSession.open();
        try {
            QTHandle text = new QTHandle(16, true);
            text.setCStringAt(0, 15, "native memory");
            System.out.println("handle " + text._ID() + " holds \"" + text.getCStringAt(0) + "\" in " + text.getSize() + " bytes");
            QDGraphics world = new QDGraphics(32, new QDRect(0, 0, 4, 3));
            System.out.println("offscreen world " + world.getPortRect().getWidth() + "x" + world.getPortRect().getHeight()
                               + " holds " + RawEncodedImage.fromPixMap(world.getPixMap()).getSize() + " bytes of pixels");
        } finally {
            QTSession.close();
        }
    }
}
