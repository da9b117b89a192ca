import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

/**
 * This class is a helper to load the images used in the sim
 * 
 */
class ImageLoader
{
	/**
	 * @param location
	 *            relative pathname to the image
	 * @param scale
	 *            scale coefficient
	 * @return the scaled image, or null if loading was interrupted
	 */
	static BufferedImage loadImage(String location, double scale)
	{
		// The path is resolved by the toolkit, and the image loads in the background.
		Image originalImage = Toolkit.getDefaultToolkit().getImage(location);
		// MediaTracker needs a component, so an empty Container is used only to block until the
		// image has loaded.
		MediaTracker mediaTrack = new MediaTracker(new Container());
		mediaTrack.addImage(originalImage, 0);

		try
		{
			// Until loading ends, getWidth and getHeight can return -1.
			mediaTrack.waitForID(0);
		}
		catch (InterruptedException ie)
		{
			return null;
		}

		int imageWidth = originalImage.getWidth(null);
		int imageHeight = originalImage.getHeight(null);

		// The cast truncates, so 101 px at scale 0.5 gives 50.
		int newWidth = (int) ((imageWidth) * scale);
		int newHeight = (int) ((imageHeight) * scale);

		// A width or height of 0 makes BufferedImage throw IllegalArgumentException.
		BufferedImage scaledImg = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaledImg.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(originalImage, 0, 0, newWidth, newHeight, null);
		return scaledImg;
	}
}
