/*
 * Gson field naming policy that forces the first letter of a field name to upper or lower case.
 * Any non-letter characters before that letter are kept, and the rest of the name is left
 * unchanged.
 */
package com.qualefen.itembox.sdk.gson;

import com.qualefen.itembox.sdk.gson.internal.$Gson$Preconditions;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * A naming policy to modify the first letter of each field.
 */
final class ModifyFirstLetterNamingPolicy extends RecursiveFieldNamingPolicy {

  /**
   * Modify first letter of the field.
   */
  public enum LetterModifier {

    UPPER, LOWER

  }

  private final LetterModifier letterModifier;

  ModifyFirstLetterNamingPolicy(LetterModifier letterModifier) {
    this.letterModifier = $Gson$Preconditions.checkNotNull(letterModifier);
  }

  @Override
  protected String translateName(String target, Type fieldType,
      Collection<Annotation> annotations) {
    StringBuilder builder = new StringBuilder();

    // Find first alphabet and pass characters before it
    int i = 0;
    char firstCharacter = target.charAt(i);
    // The loop stops at the last index, so firstCharacter ends on the first letter or, when there
    // is no letter, on the last character; "_foo" leaves "_" in builder and 'f' at i = 1.
    while (i < target.length() - 1) {
      if (Character.isLetter(firstCharacter)) {
        break;
      }

      builder.append(firstCharacter);
      firstCharacter = target.charAt(++i);
    }

    // There is not any alphabet
    if (i == target.length()) {
      return builder.toString();
    }

    boolean capitalizeFirstLetter = letterModifier == LetterModifier.UPPER;

    if (capitalizeFirstLetter && !Character.isUpperCase(firstCharacter)) {
      // For "_foo" with UPPER, i becomes 2 and modifyString gives "F" + "oo", so the result is
      // "_Foo".
      String modifiedTarget = modifyString(Character.toUpperCase(firstCharacter), target, ++i);
      return builder.append(modifiedTarget).toString();
    } else if (!capitalizeFirstLetter && Character.isUpperCase(firstCharacter)) {
      String modifiedTarget = modifyString(Character.toLowerCase(firstCharacter), target, ++i);
      return builder.append(modifiedTarget).toString();
    } else {
      // The case already matches, so the name is returned unchanged.
      return target;
    }
  }

  private String modifyString(char firstCharacter, String srcString, int indexOfSubstring) {
    // When the letter was the final character, as in "a" with UPPER, the index equals the length
    // and only "A" is returned.
    return (indexOfSubstring < srcString.length())
        ? firstCharacter + srcString.substring(indexOfSubstring)
        : String.valueOf(firstCharacter);
  }
}
