/*
 * Checks how DataDictionary loads from the file named by its static defFile, and MDSMsg's field
 * rules: multi-valued fields, updateField, the 1-based cursor, deep clone, removal, and the
 * exception for a value read as the wrong type.
 */
package com.weldelin.mds.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class MDSMsgTest {

    @Test
    public void dictionaryLoadsFromTheDefinitionFileSetting() {
        DataDictionary dictionary = DataDictionary.getInstance();
        assertTrue(DataDictionary.defFile.endsWith("FIELDS.DEF"));
        assertEquals(2, dictionary.getFieldID("SUBJECT"));
        assertEquals("REQ_TYPE", dictionary.getFieldDef(52).getFieldName());
        assertEquals(DictionaryFieldType.NUMERIC, dictionary.getFieldDef(dictionary.getFieldID("LST_TRD_PRICE")).getFieldType());
        // NUMERIC(2) is kept as the bracketed number plus one
        assertEquals(3, dictionary.getFieldPrecision(dictionary.getFieldID("LST_TRD_PRICE")));
        // An unknown name gives id 0 and an unknown id gives null, with no exception.
        assertEquals(0, dictionary.getFieldID("NO_SUCH_FIELD"));
        assertNull(dictionary.getFieldDef(9999));
    }

    @Test
    public void dictionarySkipsBlankLines() throws Exception {
        File file = File.createTempFile("fields", ".def");
        file.deleteOnExit();
        // The file has a header line starting with # and an empty line between two definitions; a
        // size of 2 shows both are skipped.
        Files.write(file.toPath(), "#ID\tNAME\tTYPE\n1\tMSG_LENGTH\tINTEGER\n\n2\tSUBJECT\tALPHANUMERIC\n".getBytes());
        String old = DataDictionary.defFile;
        // defFile is static and shared, so it is put back in finally; new DataDictionary() reads
        // the changed setting instead of the shared getInstance().
        DataDictionary.defFile = file.getPath();
        try {
            assertEquals(2, new DataDictionary().size());
        } finally {
            DataDictionary.defFile = old;
        }
    }

    @Test
    public void fieldRules() throws Exception {
        MDSMsg msg = new MDSMsg();
        msg.addField("SUBJECT", "1.1.1.22");
        // Adding id 52 three times gives one REQ_TYPE field holding [1, 2, 3], not three fields.
        msg.addField(52, 1);
        msg.addField(52, 2);
        msg.addField(52, 3);
        assertEquals("SUBJECT", msg.getField(2).fieldName);
        assertEquals(Arrays.asList(1, 2, 3), msg.getField("REQ_TYPE").value);
        assertNull(msg.getField("NO_SUCH_FIELD"));
        assertNull(msg.getField(0));

        // updateField overwrites by position and trims surplus values
        Field upd = new Field(52, "REQ_TYPE");
        upd.value.add(5);
        // The test expects updateField to return 1 here.
        assertEquals(1, msg.updateField(upd));
        assertEquals(Arrays.asList(5), msg.getField(52).value);
        assertEquals(5, msg.getField(52).value());
        // and appends extra ones
        upd.value.add(6);
        msg.updateField(upd);
        assertEquals(Arrays.asList(5, 6), msg.getField(52).value);
        // a field not present yet is added through the dictionary
        Field code = new Field(51, "ERROR_CD");
        code.value.add(0);
        msg.updateField(code);
        // SUBJECT, REQ_TYPE and the added ERROR_CD make three fields.
        assertEquals(3, msg.no_of_Fields());

        // the cursor walks the fields by 1-based position
        int seen = 0;
        msg.moveFirstField();
        // hasNextField itself moves the cursor, or this loop would never end; it runs once per
        // field.
        while (msg.hasNextField()) {
            seen++;
        }
        assertEquals(3, seen);
        assertEquals("ERROR_CD", msg.get(3).fieldName);
        assertNull(msg.get(4));

        // The clone gets its own Field objects, so removing REQ_TYPE from msg still leaves copy
        // with its two values.
        MDSMsg copy = (MDSMsg) msg.clone();
        assertNotSame(msg.getField(52), copy.getField(52));
        assertEquals(msg.toString(), copy.toString());

        assertTrue(msg.removeField(52));
        assertFalse(msg.removeField(52));
        assertEquals(2, copy.getField(52).value.size());
    }

    @Test
    public void readingAValueAsTheWrongTypeRaisesInvalidData() {
        MDSMsg msg = new MDSMsg();
        msg.addField("SUBJECT", "1.1.1.22");
        try {
            // Reading a String with intValue raises InvalidData with the message "Invalid data "
            // and the ClassCastException as its cause.
            msg.getField("SUBJECT").intValue();
            fail("a String read as an int must raise InvalidData");
        } catch (InvalidData expected) {
            assertEquals("Invalid data ", expected.getMessage());
            assertTrue(expected.getCause() instanceof ClassCastException);
        }
    }
}
