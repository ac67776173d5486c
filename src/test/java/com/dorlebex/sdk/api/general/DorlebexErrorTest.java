/*
 * Pins each DorlebexError.Type to its numeric code and message, and fixes the toString format; a
 * plain JUnit test is enough because no Android classes are involved.
 */
package com.dorlebex.sdk.api.general;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DorlebexErrorTest {

    /**
     * Code and message are joined with a space so that one string assertion covers both.
     */
    private static String codeAndMessage(DorlebexError.Type type) {
        DorlebexError error = new DorlebexError(type);
        return error.getErrorCode() + " " + error.getMessage();
    }

    @Test
    public void eachTypeCarriesItsCodeAndMessage() {
        assertEquals("100 General error", codeAndMessage(DorlebexError.Type.general));
        assertEquals("101 Network error", codeAndMessage(DorlebexError.Type.network));
        assertEquals("10400 Load failed", codeAndMessage(DorlebexError.Type.loadFailed));
        // loadFailed and loadFailedBadResponse share a message and differ only in code, so callers
        // must use the code to tell them apart.
        assertEquals("10403 Load failed", codeAndMessage(DorlebexError.Type.loadFailedBadResponse));
        assertEquals("10405 Failed to init WebView", codeAndMessage(DorlebexError.Type.loadFailedWebViewInit));
        assertEquals("10404 No fill", codeAndMessage(DorlebexError.Type.noOffer));
        assertEquals("10500 Show failed", codeAndMessage(DorlebexError.Type.showFailed));
        assertEquals("10414 Instance already loading", codeAndMessage(DorlebexError.Type.instanceAlreadyLoading));
        // toString yields "errorCode::" followed by the code, then ",message::" followed by the
        // message.
        assertEquals("errorCode::10404,message::No fill", new DorlebexError(DorlebexError.Type.noOffer).toString());
    }
}
