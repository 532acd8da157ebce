/*
 * Reads the device's current UI layout as XML and records which known placement names appear on
 * screen, each mapped to the folder name it was seen under. scanIconPlacementForCurrentPage walks
 * every "node" element. It matches the node's lowercased text, or its content description when the
 * node is clickable, against the values of placementName. A node naming one of the given folders
 * is opened by tapping the centre of its bounds (or of a matching clickable parent), scanned one
 * level deep, and then closed again with a back press.
 */
package com.facebook.mpts.tol.fbc;

import com.facebook.mpts.adb.AdbConnection;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Walk the xml layout of current device; icon placements found there or in the listed folders are
 * returned together with the name of the folder they were found in.
 */
class IconPlacementHelper {

  /**
   * Matches a bounds attribute of the form "[x1,y1][x2,y2]" with non-negative integers, capturing
   * the four corner coordinates in order.
   */
  private final static Pattern BOUNDS_PATTERN = Pattern.compile("^\\[(\\d+),(\\d+)]\\[(\\d+),(\\d+)]$");
  /**
   * Shared by all instances; each scan asks it for a fresh DocumentBuilder.
   */
  private final static DocumentBuilderFactory documentBuilderFactory = createDocumentBuilderFactory();

  private final AdbConnection adbConnection;
  /**
   * Only the values are consulted, as the names searched for. Node text and descriptions are
   * lowercased before the lookup, so a value containing capitals never matches.
   */
  private final Map<String, String> placementName;

  IconPlacementHelper(AdbConnection adbConnection, Map<String, String> placementName) {
    this.adbConnection = adbConnection;
    this.placementName = placementName;
  }

  private static DocumentBuilderFactory createDocumentBuilderFactory() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {
      // Rejecting any DOCTYPE keeps the layout text from declaring entities or pulling in external
      // resources.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    } catch (ParserConfigurationException e) {
      // Parser doesn't support the feature; entity expansion is still turned off below.
    }
    factory.setExpandEntityReferences(false);
    return factory;
  }

  /**
   * Returns a map from placement name to folderName for every match; a later match of the same
   * name overwrites the earlier folder. Only names listed in iconPlacementFolders are opened as
   * folders.
   */
  Map<String, String> scanIconPlacementForCurrentPage(List<String> iconPlacementFolders,
      String folderName) throws ParserConfigurationException, IOException, SAXException {
    Map<String, String> result = new HashMap<>();
    // The layout is fetched and parsed once, so taps made while opening folders do not change the
    // nodes iterated below.
    String layout = adbConnection.getActivityLayout();
    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

    try (StringReader stringReader = new StringReader(layout)) {
      Document document = documentBuilder.parse(new InputSource(stringReader));
      document.getDocumentElement().normalize();
      final NodeList list = document.getElementsByTagName("node");
      for (int i = 0; i < list.getLength(); ++i) {
        final Element element = getNodeAsElement(list.item(i));
        if (element != null) {
          final String nodeText = getText(element);
          // A text match is accepted without checking that the node is clickable, while a content
          // description match below also requires clickable="true".
          if (placementName.containsValue(nodeText)) {
            result.put(nodeText, folderName);
          } else {
            final String contentDescription = getContentDescription(element);
            if (placementName.containsValue(contentDescription) && isClickable(element)) {
              result.put(contentDescription, folderName);
            } else {
              // Both text and description are checked, so a node that names a folder either way is
              // opened.
              if (iconPlacementFolders.contains(nodeText)) {
                result.putAll(openAndScanFolder(element, nodeText));
              }

              if (iconPlacementFolders.contains(contentDescription)) {
                result.putAll(openAndScanFolder(element, contentDescription));
              }
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Returns an empty map in any of these cases: the element and its parent are both not clickable,
   * the parent's description does not contain the folder name, or the bounds cannot be parsed.
   */
  private Map<String, String> openAndScanFolder(Element element, String nodeText)
      throws IOException, SAXException, ParserConfigurationException {
    int[] bound;
    if (isClickable(element)) {
      bound = getClickableBounds(element);
    } else {
      final Element parentElement = getNodeAsElement(element.getParentNode());
      if (parentElement != null && getContentDescription(parentElement).contains(nodeText)
          && isClickable(parentElement)) {
        bound = getClickableBounds(parentElement);
      } else {
        return Collections.emptyMap();
      }
    }

    if (bound != null && bound.length == 2) {
      adbConnection.tap(bound[0], bound[1]);
      // The empty folder list stops recursion, so folders inside an opened folder are scanned for
      // placements but not opened. Matches found there are tagged with this folder's name.
      Map<String, String> result = scanIconPlacementForCurrentPage(Collections.emptyList(), nodeText);
      // Back returns the device to the page being walked before the caller continues with its
      // remaining nodes.
      adbConnection.back();
      return result;
    } else {
      return Collections.emptyMap();
    }
  }

  private Element getNodeAsElement(Node node) {
    if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
      return (Element) node;
    } else {
      return null;
    }
  }


  private String getText(Element element) {
    String nodeText = element.getAttribute("text");
    nodeText = nodeText == null ? "" : nodeText.trim().toLowerCase();
    // Only the first "@" is removed, e.g. "@messenger" becomes "messenger".
    if (nodeText.startsWith("@")) {
      nodeText = nodeText.replaceFirst("@", "");
    }
    return nodeText;
  }

  private String getContentDescription(Element element) {
    final String contentDescription = element.getAttribute("content-desc");
    return contentDescription != null ? contentDescription.toLowerCase() : "";
  }

  private boolean isClickable(Element element) {
    return Boolean.parseBoolean(element.getAttribute("clickable"));
  }

  private int[] getClickableBounds(Element element) {
    String bounds = element.getAttribute("bounds");
    final Matcher matcher = BOUNDS_PATTERN.matcher(bounds);
    if (matcher.matches() && matcher.groupCount() == 4) {
      int x1 = Integer.parseInt(matcher.group(1));
      int y1 = Integer.parseInt(matcher.group(2));
      int x2 = Integer.parseInt(matcher.group(3));
      int y2 = Integer.parseInt(matcher.group(4));
      // Integer division gives the tap point; "[0,100][200,301]" yields (100, 200).
      return new int[]{(x1 + x2) / 2, (y1 + y2) / 2};
    } else {
      return null;
    }
  }
}
