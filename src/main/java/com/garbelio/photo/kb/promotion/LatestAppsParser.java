/*
 * Downloads promotion XML from a fixed server and collects its entries through SAX callbacks. The
 * constructor builds two URLs from string resources, one for the cross-promotion list and one for
 * a single-app promo. parseXML parses the list, then the single-app file, with this same handler.
 * startElement copies the attributes of each app or oneApp element into scratch fields, and
 * endElement commits them, dropping any entry whose store link names this app's own package.
 * Results are left in public fields: three parallel lists of length sizeOfLists, and the oneApp
 * fields with oneAppExists as 1 or 0.
 */
package com.garbelio.photo.kb.promotion;

import android.content.Context;
import android.util.Log;

import com.garbelio.photo.kb.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class LatestAppsParser extends DefaultHandler {

    final String SERVER_ADDRESS_PREFIX = "http://promo.example/content/apps/";
    String serverXMLLocation = "";
    String serverIntertitialIconLocation = "";
    String oneAppPromoLocation = "";

    public int sizeOfLists = 0;
    public ArrayList<String> appTitles = new ArrayList<String>();
    public ArrayList<String> appIconLinks = new ArrayList<String>();
    public ArrayList<String> appMarketLinks = new ArrayList<String>();
    public ArrayList<String> tempAppTitles = new ArrayList<String>();
    /**
     * Scratch values for the app element being parsed, filled on its start tag and read on its end
     * tag.
     */
    String icon;
    String marketLink;
    String title;
    public String onePromoGraphic;
    public String oneMarketLink;
    public String oneTitle;
    private ILoadImage listener;
    Context context;

    /**
     * Set once an app entry pointing at this app's own package has been skipped.
     */
    boolean samePackageNameFound = false;
    boolean stopParse = false;
    int refreshPeriod = 0;
    /**
     * 1 when a oneApp entry was read and does not point at this app, otherwise 0.
     */
    public int oneAppExists = 0;

    public LatestAppsParser(Context con, int refresh) {
        super();
        context = con;
        refreshPeriod = refresh;

        // With directory resource "d" and file resource "f.xml" this gives the prefix followed by
        // "d/f.xml", since Android's separator is "/".
        serverXMLLocation = SERVER_ADDRESS_PREFIX + con.getString(R.string.cross_promotion_directory) + File.separator + con.getString(R.string.cross_promotion_xml);
        serverIntertitialIconLocation = SERVER_ADDRESS_PREFIX + con.getString(R.string.cross_promotion_directory) + File.separator;

        oneAppPromoLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.one_app_promo_directory) + File.separator + context.getString(R.string.one_app_promo_xml);

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException,
            NumberFormatException {

        if (qName.equalsIgnoreCase("app")) {
            // A missing attribute becomes an empty string, so endElement never sees null; an entry
            // without googlePlayLink is then kept, because the check below only drops links
            // containing the package name.
            icon = (attributes.getValue("gameIconLink") != null) ? attributes.getValue("gameIconLink") : "";
            marketLink = (attributes.getValue("googlePlayLink") != null) ? attributes.getValue("googlePlayLink") : "";
            title = (attributes.getValue("title") != null) ? attributes.getValue("title") : "";
        }

        if (qName.equalsIgnoreCase("oneApp")) {
            onePromoGraphic = (attributes.getValue("promoGraphic") != null) ? attributes.getValue("promoGraphic") : "";
            oneMarketLink = (attributes.getValue("googlePlayLink") != null) ? attributes.getValue("googlePlayLink") : "";
            oneTitle = (attributes.getValue("title") != null) ? attributes.getValue("title") : "";
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        Log.v("XML_TEST_PARSE", "end element>>>>>");
        // Tag names are matched ignoring case, so both "app" and "App" end an entry.
        if (qName.equalsIgnoreCase("app")) {
            Log.v("XML_TEST_PARSE", "</app>");

            // Both sides are lowercased, so a store link containing "A.B" is dropped when the
            // package name is "a.b".
            if (!this.marketLink.toLowerCase().contains(context.getPackageName().toLowerCase())) {
                appTitles.add(title);
                appIconLinks.add(icon);
                appMarketLinks.add(marketLink);
                sizeOfLists++;
            } else {
                samePackageNameFound = true;
            }
        } else {
            if (qName.equalsIgnoreCase("oneApp")) {

                if (!this.oneMarketLink.toLowerCase().contains(context.getPackageName().toLowerCase())) {
                    oneAppExists = 1;
                } else {
                    oneAppExists = 0;
                }
            }
        }
    }

    /**
     * All data comes from attributes, so text between tags is ignored.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    /**
     * Serialized because both parses write the same public fields. The lists are never cleared
     * here, so each call appends to what earlier calls collected.
     */
    public synchronized void parseXML(Context c) throws Exception {

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        // the XML comes from the network, so external entities are not resolved where the parser allows it
        try {
            sp.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
            sp.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            Log.v("XML_TEST", "external entity features not supported");
        }
        // Wraps the SAX1 parser so that this handler's startElement and endElement receive its
        // events.
        final ParserAdapter pa = new ParserAdapter(sp.getParser());
        pa.setContentHandler(this);

        File root = c.getFilesDir();
        // The directory is the app's files directory plus a folder named after the package, and it
        // is created if absent.
        File dir = new File(root.getAbsolutePath() + File.separator + c.getPackageName());

        if (!dir.exists()) {
            dir.mkdirs();
        }

        new File(dir, c.getString(R.string.cross_promotion_xml));

        try {
            Log.v("XML_TEST", "pokusava da pokupi fajl sa servera i da ga snimi");

            // Network and parse errors both reach the catch below.
            InputSource inSource = new InputSource(new URL(serverXMLLocation).openStream());
            inSource.setEncoding("UTF-8");
            pa.parse(inSource); // parsiraj fajl sa neta

        } catch (Exception e) {

            Log.e("XML_TEST", "ne moze da povuce fajl sa neta");
            // The cause is dropped, so callers learn only that the list could not be fetched or
            // parsed.
            throw new Exception();


        }

        // proveri jal ima jedna aplikacija ovde
        try {
            // Reuses the same adapter and handler, so the oneApp fields and oneAppExists are
            // filled by the same callbacks.
            InputSource inSourceOne = new InputSource(new URL(oneAppPromoLocation).openStream());
            inSourceOne.setEncoding("UTF-8");
            pa.parse(inSourceOne); // parsiraj fajl sa neta
        } catch (Exception e) {
            // A missing or broken single-app file does not fail the call; it only marks that no
            // single app is available.
            oneAppExists = 0;
        }

        // An empty list fails even after a good download; for example, a file whose only app is
        // this one leaves sizeOfLists at 0 and throws. The oneApp fields are already set when this
        // happens.
        if (sizeOfLists == 0)
        {
            throw new Exception();
        }
    }

    public interface ILoadImage {

        void onImageLoaded();
    }

}
