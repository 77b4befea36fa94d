/* Stand-in for the patched CSS scanner of the batik parser that the program ships (batik-css is
 * served but lacks the token offsets and Scanner.OffsetRange the program uses). Compiled with the
 * program, beside the tree's patched selectors of this package, so that it comes before batik's own
 * Scanner. */
package org.apache.batik.css.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

/**
 * The program's patched copy of the CSS scanner of the batik parser. It decodes the same lexical
 * units (see {@link LexicalUnits}) with the same string values as batik's scanner, and adds:
 * <ul>
 * <li>the character offsets of every lexical unit in the scanned text ({@link #getTokenRange()}),
 * counted on the text as given: line ends are not normalized, so the offsets can be used on the
 * source text;</li>
 * <li>a form feed is read as a character of identifiers: the style model replaces "=" by a form
 * feed before parsing, so that function parameters such as <code>source="a.png"</code> keep
 * their name;</li>
 * <li>a single '|' (the namespace separator of a type selector such as <code>s|Button</code>) is
 * returned as {@link #NAMESPACE_SEPARATOR} instead of failing.</li>
 * </ul>
 */
public class Scanner {

    /**
     * Lexical unit of a '|' that is not followed by '='.
     */
    public static final int NAMESPACE_SEPARATOR = 100;

    /**
     * A range of character offsets in the scanned text; the end is exclusive.
     */
    public static class OffsetRange {
        public int start;
        public int end;

        public OffsetRange() {
        }

        public OffsetRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public OffsetRange(OffsetRange range) {
            this.start = range.start;
            this.end = range.end;
        }

        /**
         * Extends this range so that it also covers the given one.
         */
        public void merge(OffsetRange range) {
            if (range == null) {
                return;
            }
            start = Math.min(start, range.start);
            end = Math.max(end, range.end);
        }

        /**
         * @return true when the range holds no character
         */
        public boolean isEmpty() {
            return end <= start;
        }

        public String toString() {
            return "[" + start + "," + end + ")";
        }
    }

    /**
     * The reader.
     */
    protected Reader reader;

    /**
     * The current char (the next one to be scanned), or -1 at the end.
     */
    protected int current;

    /**
     * The characters of the current lexical unit.
     */
    protected char[] buffer = new char[128];

    /**
     * The number of characters in the buffer.
     */
    protected int position;

    /**
     * The type of the current lexical unit.
     */
    protected int type;

    /**
     * The start offset of the string value in the buffer.
     */
    protected int start;

    /**
     * The end offset of the string value in the buffer.
     */
    protected int end;

    /**
     * The characters to skip at the end of the buffer to get the string value.
     */
    protected int blankCharacters;

    // offset of the current char in the scanned text
    private int currentOffset = -1;
    // line and column of the current char
    private int line = 1;
    private int column = 0;
    private int previousChar = -1;

    // offsets of the current lexical unit in the scanned text
    private int tokenStart;
    private int tokenEnd;

    /**
     * Creates a new Scanner object.
     * @param r The reader to scan.
     */
    public Scanner(Reader r) throws ParseException {
        reader = r;
        try {
            nextChar();
        } catch (IOException e) {
            throw new ParseException(e);
        }
    }

    /**
     * Creates a new Scanner object.
     * @param is The input stream to scan.
     * @param enc The encoding to use to decode the input stream, or null.
     */
    public Scanner(InputStream is, String enc) throws ParseException {
        try {
            reader = new InputStreamReader(is, enc == null ? "UTF-8" : enc);
            nextChar();
        } catch (IOException e) {
            throw new ParseException(e);
        }
    }

    /**
     * Creates a new Scanner object.
     * @param s The string to scan.
     */
    public Scanner(String s) throws ParseException {
        this(new StringReader(s));
    }

    /**
     * Returns the current line (1 for the first line).
     */
    public int getLine() {
        return line;
    }

    /**
     * Returns the current column.
     */
    public int getColumn() {
        return column;
    }

    /**
     * Returns the buffer used to store the chars.
     */
    public char[] getBuffer() {
        return buffer;
    }

    /**
     * Returns the start offset of the last lexical unit in the buffer.
     */
    public int getStart() {
        return start;
    }

    /**
     * Returns the end offset of the last lexical unit in the buffer.
     */
    public int getEnd() {
        return end;
    }

    /**
     * Returns the character offsets of the last lexical unit in the scanned text.
     */
    public OffsetRange getTokenRange() {
        return new OffsetRange(tokenStart, tokenEnd);
    }

    /**
     * Clears the buffer.
     */
    public void clearBuffer() {
        position = 0;
        start = 0;
        end = -1;
    }

    /**
     * The current lexical unit type like defined in LexicalUnits.
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the string representation of the current lexical unit.
     */
    public String getStringValue() {
        return new String(buffer, start, end - start);
    }

    /**
     * Scans a @rule value: everything from the current lexical unit up to a ';', or up to the '}'
     * that closes a block, or the end. The closing character stays to be scanned as the next
     * lexical unit.
     */
    public void scanAtRule() throws ParseException {
        start = 0;
        try {
            loop: for (;;) {
                switch (current) {
                case '{':
                    int brackets = 1;
                    for (;;) {
                        record();
                        switch (current) {
                        case '}':
                            if (--brackets > 0) {
                                break;
                            }
                            // fall through
                        case -1:
                            break loop;
                        case '{':
                            brackets++;
                        }
                    }
                case -1:
                case ';':
                    break loop;
                }
                record();
            }
            if (current != -1) {
                append((char)current);
            }
            end = position;
            tokenEnd = currentOffset;
        } catch (IOException e) {
            throw new ParseException(e);
        }
    }

    /**
     * Returns the next token.
     */
    public int next() throws ParseException {
        clearBuffer();
        blankCharacters = 0;
        tokenStart = currentOffset;
        nextToken();
        tokenEnd = currentOffset;
        if (end == -1) {
            // the string value is every character read for the lexical unit
            start = 0;
            end = position - blankCharacters;
        }
        return type;
    }

    /**
     * Closes the underlying reader.
     */
    public void close() {
        try {
            reader.close();
        } catch (IOException e) {
            // nothing left to read anyway
        }
    }

    /**
     * Scans the next lexical unit; sets type, and start/end when the string value is a part of
     * the characters read.
     */
    protected void nextToken() throws ParseException {
        try {
            switch (current) {
            case -1:
                type = LexicalUnits.EOF;
                return;
            case '{':
                single(LexicalUnits.LEFT_CURLY_BRACE);
                return;
            case '}':
                single(LexicalUnits.RIGHT_CURLY_BRACE);
                return;
            case '=':
                single(LexicalUnits.EQUAL);
                return;
            case '+':
                single(LexicalUnits.PLUS);
                return;
            case ',':
                single(LexicalUnits.COMMA);
                return;
            case ';':
                single(LexicalUnits.SEMI_COLON);
                return;
            case '>':
                single(LexicalUnits.PRECEDE);
                return;
            case '[':
                single(LexicalUnits.LEFT_BRACKET);
                return;
            case ']':
                single(LexicalUnits.RIGHT_BRACKET);
                return;
            case '*':
                single(LexicalUnits.ANY);
                return;
            case '(':
                single(LexicalUnits.LEFT_BRACE);
                return;
            case ')':
                single(LexicalUnits.RIGHT_BRACE);
                return;
            case ':':
                single(LexicalUnits.COLON);
                return;
            case ' ':
            case '\t':
            case '\r':
            case '\n':
                do {
                    record();
                } while (isSpace(current));
                type = LexicalUnits.SPACE;
                return;
            case '/':
                record();
                if (current != '*') {
                    type = LexicalUnits.DIVIDE;
                    return;
                }
                record();
                int commentStart = position;
                for (;;) {
                    if (current == -1) {
                        throw error("eof");
                    }
                    if (current == '*') {
                        record();
                        if (current == '/') {
                            break;
                        }
                        continue;
                    }
                    record();
                }
                // comment text without the delimiters
                start = commentStart;
                end = position - 1;
                record();
                type = LexicalUnits.COMMENT;
                return;
            case '\'':
            case '"':
                type = string((char)current);
                return;
            case '<':
                record();
                if (current == '!') {
                    record();
                    if (current == '-') {
                        record();
                        if (current == '-') {
                            record();
                            type = LexicalUnits.CDO;
                            return;
                        }
                    }
                }
                throw error("character");
            case '-':
                record();
                if (current != '-') {
                    type = LexicalUnits.MINUS;
                    return;
                }
                record();
                if (current == '>') {
                    record();
                    type = LexicalUnits.CDC;
                    return;
                }
                throw error("character");
            case '|':
                record();
                if (current == '=') {
                    record();
                    type = LexicalUnits.DASHMATCH;
                    return;
                }
                type = NAMESPACE_SEPARATOR;
                return;
            case '~':
                record();
                if (current == '=') {
                    record();
                    type = LexicalUnits.INCLUDES;
                    return;
                }
                throw error("character");
            case '#':
                record();
                if (isNameCharacter(current)) {
                    int nameStart = position;
                    name();
                    start = nameStart;
                    end = position;
                    type = LexicalUnits.HASH;
                    return;
                }
                throw error("character");
            case '@':
                record();
                if (!isIdentifierStart(current)) {
                    throw error("identifier.character");
                }
                int keywordStart = position;
                name();
                start = keywordStart;
                end = position;
                String keyword = getStringValue().toLowerCase();
                if (keyword.equals("charset")) {
                    type = LexicalUnits.CHARSET_SYMBOL;
                } else if (keyword.equals("font-face")) {
                    type = LexicalUnits.FONT_FACE_SYMBOL;
                } else if (keyword.equals("import")) {
                    type = LexicalUnits.IMPORT_SYMBOL;
                } else if (keyword.equals("media")) {
                    type = LexicalUnits.MEDIA_SYMBOL;
                } else if (keyword.equals("page")) {
                    type = LexicalUnits.PAGE_SYMBOL;
                } else {
                    type = LexicalUnits.AT_KEYWORD;
                }
                return;
            case '!':
                do {
                    record();
                } while (isSpace(current));
                int importantStart = position;
                while (current != -1 && isNameCharacter(current)) {
                    record();
                }
                if (new String(buffer, importantStart, position - importantStart).equalsIgnoreCase("important")) {
                    type = LexicalUnits.IMPORTANT_SYMBOL;
                    return;
                }
                throw error(current == -1 ? "eof" : "character");
            case '0': case '1': case '2': case '3': case '4':
            case '5': case '6': case '7': case '8': case '9':
                type = number();
                return;
            case '.':
                record();
                if (isDigit(current)) {
                    type = dotNumber();
                    return;
                }
                type = LexicalUnits.DOT;
                return;
            case 'u':
            case 'U':
                record();
                if (current == '+') {
                    unicodeRange();
                    return;
                }
                if (current == 'r' || current == 'R') {
                    record();
                    if (current == 'l' || current == 'L') {
                        record();
                        if (current == '(') {
                            uri();
                            return;
                        }
                    }
                }
                identifierRest();
                return;
            default:
                if (isIdentifierStart(current)) {
                    identifierRest();
                    return;
                }
                record();
                throw error("identifier.character");
            }
        } catch (IOException e) {
            throw new ParseException(e);
        }
    }

    /**
     * Scans the end of an identifier or function name whose first characters are recorded.
     */
    private void identifierRest() throws IOException {
        name();
        if (current == '(') {
            int nameEnd = position;
            record();
            start = 0;
            end = nameEnd;
            type = LexicalUnits.FUNCTION;
            return;
        }
        type = LexicalUnits.IDENTIFIER;
    }

    /**
     * Records name characters (and escapes) from the current one on.
     */
    private void name() throws IOException {
        while (current != -1 && isNameCharacter(current)) {
            if (current == '\\') {
                record();
                escape();
            } else {
                record();
            }
        }
    }

    /**
     * Scans a url(...) lexical unit; the current char is the '('.
     */
    private void uri() throws IOException {
        record();
        while (isSpace(current)) {
            record();
        }
        int uriStart;
        int uriEnd;
        if (current == '\'' || current == '"') {
            string((char)current);
            uriStart = start;
            uriEnd = end;
        } else if (current == ')') {
            throw error("character");
        } else {
            if (!isURICharacter(current)) {
                throw error("character");
            }
            uriStart = position;
            while (current != -1 && isURICharacter(current)) {
                record();
            }
            uriEnd = position;
        }
        while (isSpace(current)) {
            record();
        }
        if (current == -1) {
            throw error("eof");
        }
        if (current != ')') {
            throw error("character");
        }
        record();
        start = uriStart;
        end = uriEnd;
        type = LexicalUnits.URI;
    }

    /**
     * Scans a unicode range; the current char is the '+'.
     */
    private void unicodeRange() throws IOException {
        boolean range = false;
        for (int i = 0; i < 6; i++) {
            record();
            if (current == '?') {
                range = true;
            } else if (range && !isHexadecimal(current)) {
                throw error("character");
            }
        }
        record();
        if (!range && current == '-') {
            record();
            if (!isHexadecimal(current)) {
                throw error("character");
            }
            for (int i = 0; i < 6 && isHexadecimal(current); i++) {
                record();
            }
        }
        type = LexicalUnits.UNICODE_RANGE;
    }

    /**
     * Scans a quoted string; the string value is the text between the quotes.
     */
    protected int string(char quote) throws IOException {
        record();
        int stringStart = position;
        for (;;) {
            if (current == -1) {
                throw error("eof");
            }
            if (current == quote) {
                break;
            }
            if (current == '\\') {
                record();
                if (current != '\n' && current != '\f') {
                    escape();
                    continue;
                }
            } else if (!isStringCharacter(current)) {
                throw error("character");
            }
            record();
        }
        int stringEnd = position;
        record();
        start = stringStart;
        end = stringEnd;
        return LexicalUnits.STRING;
    }

    /**
     * Scans a number; the current char is its first digit.
     */
    protected int number() throws IOException {
        while (isDigit(current)) {
            record();
        }
        if (current == '.') {
            record();
            if (!isDigit(current)) {
                throw error("character");
            }
            return dotNumber();
        }
        return numberUnit(true);
    }

    /**
     * Scans the decimal part of a number; the current char is its first digit.
     */
    protected int dotNumber() throws IOException {
        while (isDigit(current)) {
            record();
        }
        return numberUnit(false);
    }

    /**
     * Scans the unit of a number. The string value of a known unit is the number alone; the one
     * of an unknown unit (a DIMENSION) holds the number and the unit.
     */
    protected int numberUnit(boolean integer) throws IOException {
        int numberEnd = position;
        if (current == '%') {
            record();
            start = 0;
            end = numberEnd;
            return LexicalUnits.PERCENTAGE;
        }
        if (current == -1 || !isNameCharacter(current) || current == '\f') {
            return integer ? LexicalUnits.INTEGER : LexicalUnits.REAL;
        }
        name();
        String unit = new String(buffer, numberEnd, position - numberEnd).toLowerCase();
        int unitType = unitType(unit);
        if (unitType == LexicalUnits.DIMENSION) {
            return LexicalUnits.DIMENSION;
        }
        start = 0;
        end = numberEnd;
        return unitType;
    }

    private static int unitType(String unit) {
        if (unit.equals("em")) return LexicalUnits.EM;
        if (unit.equals("ex")) return LexicalUnits.EX;
        if (unit.equals("px")) return LexicalUnits.PX;
        if (unit.equals("pt")) return LexicalUnits.PT;
        if (unit.equals("pc")) return LexicalUnits.PC;
        if (unit.equals("in")) return LexicalUnits.IN;
        if (unit.equals("cm")) return LexicalUnits.CM;
        if (unit.equals("mm")) return LexicalUnits.MM;
        if (unit.equals("ms")) return LexicalUnits.MS;
        if (unit.equals("s")) return LexicalUnits.S;
        if (unit.equals("hz")) return LexicalUnits.HZ;
        if (unit.equals("khz")) return LexicalUnits.KHZ;
        if (unit.equals("deg")) return LexicalUnits.DEG;
        if (unit.equals("rad")) return LexicalUnits.RAD;
        if (unit.equals("grad")) return LexicalUnits.GRAD;
        return LexicalUnits.DIMENSION;
    }

    /**
     * Scans an escape sequence; the '\' is recorded and the current char follows it.
     */
    protected void escape() throws IOException {
        if (isHexadecimal(current)) {
            for (int i = 0; i < 6 && isHexadecimal(current); i++) {
                record();
            }
            if (isSpace(current)) {
                record();
            }
            return;
        }
        if (current == -1 || !(current >= ' ' && current <= '~' || current >= 128)) {
            throw error("character");
        }
        record();
    }

    protected static boolean isEqualIgnoreCase(int i, char c) {
        return (i == -1) ? false : Character.toLowerCase((char)i) == c;
    }

    /**
     * Reads the next char of the text into current, keeping the offset, line and column.
     */
    protected int nextChar() throws IOException {
        if (current == -1 && currentOffset >= 0) {
            // the end was reached already
            return current;
        }
        current = reader.read();
        currentOffset++;
        if (previousChar == '\n' || (previousChar == '\r' && current != '\n')) {
            line++;
            column = 0;
        }
        column++;
        previousChar = current;
        return current;
    }

    // records the current char in the buffer and reads the next one
    private void record() throws IOException {
        if (current != -1) {
            append((char)current);
        }
        nextChar();
    }

    private void single(int tokenType) throws IOException {
        record();
        type = tokenType;
    }

    private void append(char c) {
        if (position == buffer.length) {
            char[] t = new char[position * 2];
            System.arraycopy(buffer, 0, t, 0, position);
            buffer = t;
        }
        buffer[position++] = c;
    }

    private ParseException error(String key) {
        return new ParseException(key, line, column);
    }

    private static boolean isSpace(int c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isHexadecimal(int c) {
        return c != -1 && ScannerUtilities.isCSSHexadecimalCharacter((char)c);
    }

    private static boolean isIdentifierStart(int c) {
        return c == '\f' || c == '\\'
            || (c != -1 && ScannerUtilities.isCSSIdentifierStartCharacter((char)c));
    }

    private static boolean isNameCharacter(int c) {
        return c == '\f' || c == '\\'
            || (c != -1 && ScannerUtilities.isCSSNameCharacter((char)c));
    }

    private static boolean isStringCharacter(int c) {
        return c == '\f' || ScannerUtilities.isCSSStringCharacter((char)c);
    }

    private static boolean isURICharacter(int c) {
        return ScannerUtilities.isCSSURICharacter((char)c);
    }
}
