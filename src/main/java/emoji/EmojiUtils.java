package emoji;

/**
 * One emoji, held as its string. Two instances are equal when their strings are equal, so a list
 * can find an emoji whichever instance it was made from.
 */
public class EmojiUtils {
    private final String emoji;

    private EmojiUtils(String emoji) {
        this.emoji = emoji;
    }

    public static EmojiUtils fromCodePoint(int codePoint) {
        return new EmojiUtils(getEmojiFromCode(codePoint));
    }

    public String getEmoji() {
        return emoji;
    }

    /**
     * Example: 0x1F600 gives "\uD83D\uDE00" (two UTF-16 chars).
     */
    public static String getEmojiFromCode(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /**
     * The code point of the first character, so getCodeFromEmoji(getEmojiFromCode(c)) == c.
     */
    public static int getCodeFromEmoji(String emoji) {
        return emoji.codePointAt(0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EmojiUtils && emoji.equals(((EmojiUtils) o).emoji);
    }

    @Override
    public int hashCode() {
        return emoji.hashCode();
    }
}
