/*
 * Wraps keyframed shape data read from the JSON stream into a ShapeContent tied to the
 * composition.
 */
package app.anim.parse;

import java.io.EOFException;

import com.airbnb.lottie.LottieComposition;

import app.anim.value.ShapeDataFactory;

import app.anim.json.JsonReader;

import animation.Keyframe;

import app.anim.content.ShapeContent;

abstract class ShapeParser {

    static ShapeContent parseShape(JsonReader reader,
                                   LottieComposition composition
    ) throws EOFException {
        // Peeking leaves the token in place; the flag tells KeyframesParser whether the value
        // starts as an object.
        boolean isObject = reader.peek() == JsonReader.Token.BEGIN_OBJECT;

        Keyframe keyframe = KeyframesParser.parse(reader, composition, ShapeDataFactory.getFactory(),
                ShapeKeys.NAMES, isObject, false);

        return new ShapeContent(composition, keyframe);
    }
}
