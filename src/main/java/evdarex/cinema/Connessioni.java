package evdarex.cinema;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

/**
 * Downloads from the cinema site: pages cleaned by HtmlCleaner, and images.
 */
public class Connessioni {

	/**
	 * The tags named tag that carry attribute, as TagNodes in page order.
	 */
	public List<Object> GetHtml(String url, String tag, String attribute) throws Exception {
		TagNode root = new HtmlCleaner().clean(new URL(url));
		List<Object> elementi = new ArrayList<Object>();
		for (TagNode node : root.getElementsByName(tag, true))
			if (node.hasAttribute(attribute))
				elementi.add(node);
		return elementi;
	}

	/**
	 * The decoded image, or null when it can't be downloaded or decoded.
	 */
	public Bitmap DownloadImage(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
