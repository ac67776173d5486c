/*
 * Tests ContentData.decodeResponse on waterfall answers. content_items is a table whose first row
 * names the columns. Each later row becomes a ContentItem whose fields are filled by column name.
 * An answer with success false, or with only the header row, must give no content.
 */
package com.dorlebex.sdk.api.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlebex.sdk.api.general.enums.ContentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentDataTest {

    @Test
    public void waterfallAnswerDecodesRowsByTheHeaderRow() {
        ContentData data = new ContentData();
        // Fields are mapped by the header names, not by position. For example the row Game, 7, 3,
        // 1 gives title Game, id 7, type 3 read as WEB_GAME_URL, and promoted "1" read as true.
        data.decodeResponse("{\"success\":true,\"data\":{\"headerColor\":\"#ff0000\",\"content_items\":["
                + "[\"title\",\"id\",\"type\",\"promoted\"],"
                + "[\"Game\",\"7\",\"3\",\"1\"],"
                + "[\"Site\",\"9\",\"4\",\"0\"]]}}");

        assertTrue(data.isHasContentToShow());
        assertEquals(2, data.getContentDataItems().size());
        ContentItem first = data.getContentDataItems().get(0);
        assertEquals("7", first.getId());
        assertEquals("Game", first.getTitle());
        assertEquals(ContentType.WEB_GAME_URL, first.getType());
        assertTrue(first.isPromoted());
        assertEquals("9", data.getContentDataItems().get(1).getId());
        // A promoted value of "0" reads as not promoted.
        assertFalse(data.getContentDataItems().get(1).isPromoted());
    }

    @Test
    public void headerRowAloneOrFailedAnswerHasNoContent() {
        ContentData onlyHeader = new ContentData();
        onlyHeader.decodeResponse("{\"success\":true,\"data\":{\"content_items\":[[\"id\",\"type\"]]}}");
        // With only the header row there are zero items, so there is nothing to show.
        assertFalse(onlyHeader.isHasContentToShow());

        ContentData failed = new ContentData();
        failed.decodeResponse("{\"success\":false,\"data\":{\"content_items\":[[\"id\"],[\"1\"]]}}");
        // A data row is present, but success false must still leave the answer with nothing to
        // show.
        assertFalse(failed.isHasContentToShow());
    }
}
