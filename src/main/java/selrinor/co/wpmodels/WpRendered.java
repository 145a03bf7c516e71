package selrinor.co.wpmodels;

/**
 * A {"rendered": "..."} field of the REST JSON: titles, excerpts and contents, as HTML.
 */
public class WpRendered {

    private String rendered;

    public String getRendered() {
        return rendered;
    }
}
