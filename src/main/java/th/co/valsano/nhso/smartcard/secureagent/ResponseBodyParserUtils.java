package th.co.valsano.nhso.smartcard.secureagent;

import com.google.common.base.Strings;

@Deprecated
public class ResponseBodyParserUtils {
    /**
     * Example of the intended cut: {"a":1,"path":"/x"} becomes {"a":1}.
     */
    public static String parsex(String body){
        // keeps the part before the "path" field and closes the JSON object
        if(Strings.isNullOrEmpty(body))return "";
        return body.substring(0,body.indexOf(",\"path\"")) + "}";
    }
}
