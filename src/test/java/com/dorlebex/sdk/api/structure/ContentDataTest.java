/*
 * Tests that ContentData.decodeResponse reads content_items as a table whose first row names the
 * columns, so each later row is read by column name rather than by position. The tests cover field
 * values, a Java serialization round trip, and answers that yield no content.
 */
package com.dorlebex.sdk.api.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlebex.sdk.api.general.enums.ContentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ContentDataTest {

    @Test
    public void waterfallAnswerDecodesRowsByTheHeaderRow() {
        ContentData data = new ContentData();
        // The columns are title, id, type and promoted, so "Game","7","3","1" becomes id 7, type
        // WEB_GAME_URL, promoted true; "0" gives false.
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
        assertFalse(data.getContentDataItems().get(1).isPromoted());
    }

    /** The feed dialog keeps its decoded answer in its saved state as a Serializable. */
    @Test
    public void aDecodedAnswerSurvivesSerialization() throws Exception {
        ContentData data = new ContentData();
        data.decodeResponse("{\"success\":true,\"data\":{\"content_items\":["
                + "[\"id\",\"type\",\"ext\"],"
                + "[\"7\",\"3\",{\"html_url\":\"https://game.example/\"}]]}}");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes it before the bytes are read back.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(data);
        }

        ContentData copy = (ContentData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        ContentItem item = copy.getContentDataItems().get(0);
        assertEquals("7", item.getId());
        assertEquals("https://game.example/", item.getHtmlUrl());
        // Compares the items JSON array by its string form, so the array must also come through
        // the round trip.
        assertEquals(data.getItemsJsonArray().toString(), copy.getItemsJsonArray().toString());
    }

    @Test
    public void headerRowAloneOrFailedAnswerHasNoContent() {
        ContentData onlyHeader = new ContentData();
        // A header row alone gives no items, so there is nothing to show.
        onlyHeader.decodeResponse("{\"success\":true,\"data\":{\"content_items\":[[\"id\",\"type\"]]}}");
        assertFalse(onlyHeader.isHasContentToShow());

        ContentData failed = new ContentData();
        // With success false there is no content, even though a data row is present.
        failed.decodeResponse("{\"success\":false,\"data\":{\"content_items\":[[\"id\"],[\"1\"]]}}");
        assertFalse(failed.isHasContentToShow());
    }
}
