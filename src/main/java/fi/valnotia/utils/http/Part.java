/*
 * Holds one multipart part's headers and body stream, and answers header and header-attribute
 * lookups in any letter case. The headers map is kept as given, while a case-insensitive copy
 * serves getHeader, getHeaderAttribute and getName.
 */
package fi.valnotia.utils.http;

import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Part {
    private final Map<String, String> headers;
    private final Map<String, String> caseInsensitiveHeaders;
    private final InputStream inputStream;

    public Part(Map<String, String> headers, InputStream inputStream) {
        this.headers = headers;
        // CASE_INSENSITIVE_ORDER lets "content-disposition" find "Content-Disposition"; names that
        // differ only in case collapse to the last value put.
        this.caseInsensitiveHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.caseInsensitiveHeaders.putAll(headers);
        this.inputStream = inputStream;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getHeader(String headerName) {
        return caseInsensitiveHeaders.get(headerName);
    }

    public String getHeaderAttribute(String headerName, String attributeName) {
        String result = null;
        String headerValue = caseInsensitiveHeaders.get(headerName);

        if (headerValue != null) {
            // The attribute must open the value or follow whitespace, and only quoted values
            // match. For 'form-data; name="f"; filename="a.txt"', "name" skips the occurrence
            // inside filename and gives f.
            Matcher matcher = Pattern.compile("(?<!\\S)" + Pattern.quote(attributeName) + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headerValue);

            if (matcher.find()) {
                result = matcher.group(1);
            }
        }

        return result;
    }

    public String getName() {
        return getHeaderAttribute("Content-Disposition", "name");
    }
}
