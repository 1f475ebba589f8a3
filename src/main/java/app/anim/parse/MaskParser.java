/*
 * Reads one mask object from the JSON stream into a Mask, scanning keys in any order and keeping
 * the last value seen for each. The mode letter maps to a MaskMode, while the path and the opacity
 * go to ValueParser as keyframed values. Unknown keys are skipped so the reader stays aligned. A
 * field absent from the object stays null, and inversion stays false.
 */
package app.anim.parse;

import java.io.EOFException;

import com.airbnb.lottie.LottieComposition;

import app.anim.model.Mask;

import app.animation2.ScalarKeyframes;
import app.animation2.ShapeKeyframes;

import app.anim.json.JsonReader;

import app.anim.value.Logger;

abstract class MaskParser {

    /**
     * Expects the reader to be positioned at the start of the mask object; on return it sits just
     * past the closing brace.
     */
    static Mask parseMask(JsonReader reader, LottieComposition composition) throws EOFException {
        reader.beginObject();
        Mask.MaskMode maskMode = null;
        ShapeKeyframes shape = null;
        ScalarKeyframes opacity = null;
        boolean inverted = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "mode":
                    String maskModeName = reader.nextString();
                    switch (maskModeName) {
                        case "a":
                            maskMode = Mask.MaskMode.MASK_MODE_ADD;
                            break;
                        case "i":
                            // An intersect mask records a warning on the composition as well as
                            // selecting the intersect mode.
                            composition.addWarning(
                                    "Animation contains intersect masks. They are not supported but will be treated like add masks.");
                            maskMode = Mask.MaskMode.MASK_MODE_INTERSECT;
                            break;
                        case "s":
                            maskMode = Mask.MaskMode.MASK_MODE_SUBTRACT;
                            break;
                        case "n":
                            maskMode = Mask.MaskMode.MASK_MODE_NONE;
                            break;
                        default:
                            // Any unrecognized letter, for example "x", logs a warning and falls
                            // back to add mode rather than leaving the mode null.
                            Logger.warning("Unknown mask mode " + maskModeName + ". Defaulting to Add.");
                            maskMode = Mask.MaskMode.MASK_MODE_ADD;
                    }
                    break;
                case "pt":
                    shape = ValueParser.parseShape(reader, composition);
                    break;
                case "o":
                    opacity = ValueParser.parseScalar(reader, composition);
                    break;
                case "inv":
                    inverted = reader.nextBoolean();
                    break;
                default:
                    // Skipping consumes the whole value, nested objects included, so the next
                    // nextName call lands on a key.
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new Mask(maskMode, shape, opacity, inverted);
    }
}
