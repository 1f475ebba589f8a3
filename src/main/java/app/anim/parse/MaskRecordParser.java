/*
 * Reads the name, mode and hidden flag of a mask record from the JSON object the reader is already
 * inside. Keys are matched by index against a fixed option list, and all others are skipped.
 */
package app.anim.parse;

import java.io.EOFException;

import app.anim.model.MaskRecord;

import app.anim.json.JsonReader;

abstract class MaskRecordParser {

    private static final JsonReader.Options PROPS = JsonReader.Options.of("nm", "mm", "hd");

    static MaskRecord parseMaskRecord(JsonReader reader) throws EOFException {
        String nn = null;
        MaskRecord.Mode mm = null;
        boolean hd = false;

        while (reader.hasNext()) {
            // The index follows PROPS order: 0 is "nm", 1 is "mm" and 2 is "hd".
            switch (reader.selectName(PROPS)) {
                case 0:
                    nn = reader.nextString();
                    break;

                case 1:
                    int i = reader.nextInt();
                    mm = MaskRecord.Mode.fromString(i);
                    break;

                case 2:
                    hd = reader.nextBoolean();
                    break;

                default:
                    // An unmatched key is consumed before its value, so the loop resumes at the
                    // next key.
                    reader.skipName();
                    reader.skipValue();
                    break;
            }
        }

        return new MaskRecord(nn, mm, hd);
    }
}
