package selrinor.co.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class WebHelper {

    /**
     * The post body as a page fitted to the phone: the editor's fixed sizes are dropped, images
     * shrink to the screen's width and embeds take that width at 16:9.
     */
    public static String docToBetterHTML(Document document, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = (int) (metrics.widthPixels / metrics.density);

        document.head().appendElement("meta").attr("name", "viewport").attr("content", "width=device-width, initial-scale=1");
        for (Element image : document.select("img")) {
            image.removeAttr("width").removeAttr("height").removeAttr("srcset").removeAttr("sizes");
            image.attr("style", "max-width:100%;height:auto;");
        }
        for (Element embed : document.select("iframe, video, embed, object")) {
            embed.attr("width", "100%").attr("height", String.valueOf(screenWidth * 9 / 16));
        }
        return document.outerHtml();
    }
}
