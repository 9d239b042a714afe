/*
 * Stand-in for the small third-party "quick and dirty" XML push parser's handler
 * (stubs/): the calls that QDParser makes while it reads a document.
 */
package ThirdParty;

import java.util.Map;

public interface DocHandler {

    public void startElement(String tag, Map<String, String> attributes) throws Exception;

    public void endElement(String tag) throws Exception;

    public void startDocument() throws Exception;

    public void endDocument() throws Exception;

    public void text(String text) throws Exception;
}
