/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.expression;

import flash.tools.debugger.PlayerDebugException;
import flash.tools.debugger.Value;
import flash.tools.debugger.VariableType;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses ActionScript expressions: literals, names, member access (a.b, a[i]), unary ! - +,
 * * / %, + -, comparisons, == != === !==, && ||, parentheses and assignment. Names and members
 * are looked up in the context the expression is evaluated in.
 */
public class ASTBuilder implements IASTBuilder
{
	private final boolean m_ignoreUnknownCharacters;

	/**
	 * @param ignoreUnknownCharacters
	 *            whether characters that start no token are skipped rather than reported
	 */
	public ASTBuilder(boolean ignoreUnknownCharacters)
	{
		m_ignoreUnknownCharacters = ignoreUnknownCharacters;
	}

	public ValueExp parse(Reader in) throws IOException, ParseException
	{
		return parse(in, m_ignoreUnknownCharacters);
	}

	public ValueExp parse(Reader in, boolean ignoreUnknownCharacters) throws IOException, ParseException
	{
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[1024];
		int n;
		while ((n = in.read(buf)) > 0)
			sb.append(buf, 0, n);
		Parser p = new Parser(tokenize(sb.toString(), ignoreUnknownCharacters));
		if (p.atEnd())
			throw new IncompleteExpressionException("empty expression", 0); //$NON-NLS-1$
		ValueExp e = p.expression();
		if (!p.atEnd())
			throw new UnknownOperationException("unexpected '" + p.peek().text + "'", p.peek().offset); //$NON-NLS-1$ //$NON-NLS-2$
		return e;
	}

	// ---- tokens ----

	private static final int NUMBER = 0, STRING = 1, NAME = 2, OP = 3;

	private static class Token
	{
		final int kind;
		final String text;
		final int offset;

		Token(int kind, String text, int offset)
		{
			this.kind = kind;
			this.text = text;
			this.offset = offset;
		}
	}

	/**
	 * This stub tokenizes no bitwise or shift operators (&, |, ^, ~, <<, >>, >>>), which the real
	 * expression builder of the player debugger accepts. Here they throw
	 * UnknownOperationException, or are skipped when unknown characters are ignored.
	 */
	private static final String[] OPERATORS = { "===", "!==", "==", "!=", "<=", ">=", "&&", "||", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"<", ">", "=", "!", "+", "-", "*", "/", "%", ".", "[", "]", "(", ")" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$

	private static List<Token> tokenize(String s, boolean ignoreUnknown) throws ParseException
	{
		List<Token> tokens = new ArrayList<Token>();
		int i = 0;
		outer: while (i < s.length())
		{
			char c = s.charAt(i);
			if (Character.isWhitespace(c))
			{
				i++;
				continue;
			}
			int start = i;
			if (Character.isDigit(c) || (c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1))))
			{
				if (c == '0' && i + 1 < s.length() && (s.charAt(i + 1) == 'x' || s.charAt(i + 1) == 'X'))
				{
					i += 2;
					while (i < s.length() && Character.digit(s.charAt(i), 16) >= 0)
						i++;
				}
				else
				{
					while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'))
						i++;
					if (i < s.length() && (s.charAt(i) == 'e' || s.charAt(i) == 'E'))
					{
						i++;
						if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-'))
							i++;
						while (i < s.length() && Character.isDigit(s.charAt(i)))
							i++;
					}
				}
				tokens.add(new Token(NUMBER, s.substring(start, i), start));
				continue;
			}
			if (c == '"' || c == '\'')
			{
				StringBuilder sb = new StringBuilder();
				i++;
				while (i < s.length() && s.charAt(i) != c)
				{
					char ch = s.charAt(i);
					if (ch == '\\' && i + 1 < s.length())
					{
						char e = s.charAt(++i);
						ch = e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e;
					}
					sb.append(ch);
					i++;
				}
				if (i >= s.length())
					throw new IncompleteExpressionException("unterminated string", start); //$NON-NLS-1$
				i++;
				tokens.add(new Token(STRING, sb.toString(), start));
				continue;
			}
			if (Character.isJavaIdentifierStart(c))
			{
				while (i < s.length() && Character.isJavaIdentifierPart(s.charAt(i)))
					i++;
				tokens.add(new Token(NAME, s.substring(start, i), start));
				continue;
			}
			for (String op : OPERATORS)
			{
				if (s.startsWith(op, i))
				{
					tokens.add(new Token(OP, op, i));
					i += op.length();
					continue outer;
				}
			}
			if (!ignoreUnknown)
				throw new UnknownOperationException("unknown character '" + c + "'", i); //$NON-NLS-1$ //$NON-NLS-2$
			i++;
		}
		return tokens;
	}

	// ---- parser ----

	private static class Parser
	{
		private final List<Token> m_tokens;
		private int m_pos;

		Parser(List<Token> tokens)
		{
			m_tokens = tokens;
		}

		boolean atEnd()
		{
			return m_pos >= m_tokens.size();
		}

		Token peek()
		{
			return m_tokens.get(m_pos);
		}

		private boolean isOp(String op)
		{
			return !atEnd() && peek().kind == OP && peek().text.equals(op);
		}

		private Token next() throws ParseException
		{
			if (atEnd())
				throw new IncompleteExpressionException("the expression is incomplete", m_pos); //$NON-NLS-1$
			return m_tokens.get(m_pos++);
		}

		private void expect(String op) throws ParseException
		{
			Token t = next();
			if (t.kind != OP || !t.text.equals(op))
				throw new UnknownOperationException("'" + op + "' expected", t.offset); //$NON-NLS-1$ //$NON-NLS-2$
		}

		ValueExp expression() throws ParseException
		{
			ValueExp left = binary(0);
			if (isOp("=")) //$NON-NLS-1$
			{
				Token t = next();
				if (!(left instanceof Name) && !(left instanceof Member))
					throw new UnknownOperationException("cannot assign to this expression", t.offset); //$NON-NLS-1$
				return new Assignment(left, expression());
			}
			return left;
		}

		private static final String[][] LEVELS = { { "||" }, { "&&" }, { "==", "!=", "===", "!==" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				{ "<", ">", "<=", ">=" }, { "+", "-" }, { "*", "/", "%" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$

		private ValueExp binary(int level) throws ParseException
		{
			if (level == LEVELS.length)
				return unary();
			ValueExp left = binary(level + 1);
			loop: while (!atEnd())
			{
				for (String op : LEVELS[level])
				{
					if (isOp(op))
					{
						next();
						left = new Operator(op, left, binary(level + 1));
						continue loop;
					}
				}
				break;
			}
			return left;
		}

		private ValueExp unary() throws ParseException
		{
			if (isOp("!") || isOp("-") || isOp("+")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				String op = next().text;
				return new Operator(op, null, unary());
			}
			return postfix();
		}

		private ValueExp postfix() throws ParseException
		{
			ValueExp e = primary();
			while (true)
			{
				if (isOp(".")) //$NON-NLS-1$
				{
					next();
					Token t = next();
					if (t.kind != NAME)
						throw new UnknownOperationException("member name expected", t.offset); //$NON-NLS-1$
					e = new Member(e, new Constant(t.text));
				}
				else if (isOp("[")) //$NON-NLS-1$
				{
					next();
					ValueExp index = expression();
					expect("]"); //$NON-NLS-1$
					e = new Member(e, index);
				}
				else
				{
					return e;
				}
			}
		}

		private ValueExp primary() throws ParseException
		{
			Token t = next();
			switch (t.kind)
			{
				case NUMBER:
					try
					{
						if (t.text.startsWith("0x") || t.text.startsWith("0X")) //$NON-NLS-1$ //$NON-NLS-2$
							return new Constant(Double.valueOf(Long.parseLong(t.text.substring(2), 16)));
						return new Constant(Double.valueOf(t.text));
					}
					catch (NumberFormatException e)
					{
						throw new UnknownOperationException("bad number '" + t.text + "'", t.offset); //$NON-NLS-1$ //$NON-NLS-2$
					}
				case STRING:
					return new Constant(t.text);
				case NAME:
					if (t.text.equals("true")) //$NON-NLS-1$
						return new Constant(Boolean.TRUE);
					if (t.text.equals("false")) //$NON-NLS-1$
						return new Constant(Boolean.FALSE);
					if (t.text.equals("null")) //$NON-NLS-1$
						return new Constant(null);
					return new Name(t.text);
				default:
					if (t.text.equals("(")) //$NON-NLS-1$
					{
						ValueExp e = expression();
						expect(")"); //$NON-NLS-1$
						return e;
					}
					throw new UnknownOperationException("unexpected '" + t.text + "'", t.offset); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	// ---- the tree ----

	/** Base of the nodes. */
	abstract static class Node implements ValueExp
	{
		public void setLeftChild(ValueExp left) throws NoChildException
		{
			throw new NoChildException(getClass().getSimpleName());
		}

		public void setRightChild(ValueExp right) throws NoChildException
		{
			throw new NoChildException(getClass().getSimpleName());
		}

		public boolean containsInstanceOf(Class c)
		{
			return c.isInstance(this);
		}
	}

	/** A literal. */
	static class Constant extends Node
	{
		final Object m_value;

		Constant(Object value)
		{
			m_value = value;
		}

		public Object evaluate(Context context)
		{
			return m_value;
		}
	}

	/** A name looked up in the context. */
	static class Name extends Node
	{
		final String m_name;

		Name(String name)
		{
			m_name = name;
		}

		public Object evaluate(Context context) throws NoSuchVariableException, PlayerFaultException
		{
			return context.lookup(m_name);
		}
	}

	/** A member of an object: a.b or a[i]. */
	static class Member extends Node
	{
		ValueExp m_object;
		ValueExp m_member;

		Member(ValueExp object, ValueExp member)
		{
			m_object = object;
			m_member = member;
		}

		String memberName(Context context) throws NoSuchVariableException, PlayerFaultException, PlayerDebugException
		{
			Object m = m_member.evaluate(context);
			return m instanceof String ? (String) m : context.toValue(m).getValueAsString();
		}

		public Object evaluate(Context context) throws NoSuchVariableException, PlayerFaultException, PlayerDebugException
		{
			Object owner = m_object.evaluate(context);
			String name = memberName(context);
			return context.createContext(owner).lookup(name);
		}

		@Override
		public void setLeftChild(ValueExp left)
		{
			m_object = left;
		}

		@Override
		public void setRightChild(ValueExp right)
		{
			m_member = right;
		}

		@Override
		public boolean containsInstanceOf(Class c)
		{
			return super.containsInstanceOf(c) || m_object.containsInstanceOf(c) || m_member.containsInstanceOf(c);
		}
	}

	/** name = value, or a.b = value. */
	static class Assignment extends Node
	{
		ValueExp m_target;
		ValueExp m_value;

		Assignment(ValueExp target, ValueExp value)
		{
			m_target = target;
			m_value = value;
		}

		public Object evaluate(Context context) throws NoSuchVariableException, PlayerFaultException, PlayerDebugException
		{
			Object result = m_value.evaluate(context);
			Value value = context.toValue(result);
			if (m_target instanceof Member)
			{
				Member m = (Member) m_target;
				Object owner = m.m_object.evaluate(context);
				context.createContext(owner).assign(m.memberName(context), value);
			}
			else
			{
				context.assign(((Name) m_target).m_name, value);
			}
			return result;
		}

		@Override
		public void setLeftChild(ValueExp left)
		{
			m_target = left;
		}

		@Override
		public void setRightChild(ValueExp right)
		{
			m_value = right;
		}

		@Override
		public boolean containsInstanceOf(Class c)
		{
			return super.containsInstanceOf(c) || m_target.containsInstanceOf(c) || m_value.containsInstanceOf(c);
		}
	}

	/** A unary (no left operand) or binary operator. */
	static class Operator extends Node
	{
		final String m_op;
		ValueExp m_left;
		ValueExp m_right;

		Operator(String op, ValueExp left, ValueExp right)
		{
			m_op = op;
			m_left = left;
			m_right = right;
		}

		public Object evaluate(Context context) throws NoSuchVariableException, PlayerFaultException, PlayerDebugException
		{
			if (m_left == null)
			{
				Value v = context.toValue(m_right.evaluate(context));
				if (m_op.equals("!")) //$NON-NLS-1$
					return Boolean.valueOf(!ECMA.toBoolean(v));
				double d = ECMA.toNumber(context.getSession(), v);
				return Double.valueOf(m_op.equals("-") ? -d : d); //$NON-NLS-1$
			}
			Object leftObj = m_left.evaluate(context);
			Value left = context.toValue(leftObj);
			if (m_op.equals("&&")) //$NON-NLS-1$
				return ECMA.toBoolean(left) ? m_right.evaluate(context) : leftObj;
			if (m_op.equals("||")) //$NON-NLS-1$
				return ECMA.toBoolean(left) ? leftObj : m_right.evaluate(context);
			Value right = context.toValue(m_right.evaluate(context));
			if (m_op.equals("==")) //$NON-NLS-1$
				return Boolean.valueOf(ECMA.equals(context.getSession(), left, right));
			if (m_op.equals("!=")) //$NON-NLS-1$
				return Boolean.valueOf(!ECMA.equals(context.getSession(), left, right));
			if (m_op.equals("===")) //$NON-NLS-1$
				return Boolean.valueOf(ECMA.strictEquals(left, right));
			if (m_op.equals("!==")) //$NON-NLS-1$
				return Boolean.valueOf(!ECMA.strictEquals(left, right));
			boolean strings = left.getType() == VariableType.STRING || right.getType() == VariableType.STRING;
			if (m_op.equals("+") && strings) //$NON-NLS-1$
				return left.getValueAsString() + right.getValueAsString();
			if (strings && left.getType() == right.getType() && m_op.length() <= 2 && "<><=>=".contains(m_op)) //$NON-NLS-1$
			{
				int c = left.getValueAsString().compareTo(right.getValueAsString());
				return Boolean.valueOf(compare(c, m_op));
			}
			double a = ECMA.toNumber(context.getSession(), left);
			double b = ECMA.toNumber(context.getSession(), right);
			switch (m_op.charAt(0))
			{
				case '+': return Double.valueOf(a + b);
				case '-': return Double.valueOf(a - b);
				case '*': return Double.valueOf(a * b);
				case '/': return Double.valueOf(a / b);
				case '%': return Double.valueOf(a % b);
				default:
					if (Double.isNaN(a) || Double.isNaN(b))
						return Boolean.FALSE;
					return Boolean.valueOf(compare(Double.compare(a, b), m_op));
			}
		}

		private static boolean compare(int c, String op)
		{
			if (op.equals("<")) //$NON-NLS-1$
				return c < 0;
			if (op.equals(">")) //$NON-NLS-1$
				return c > 0;
			if (op.equals("<=")) //$NON-NLS-1$
				return c <= 0;
			return c >= 0;
		}

		@Override
		public void setLeftChild(ValueExp left)
		{
			m_left = left;
		}

		@Override
		public void setRightChild(ValueExp right)
		{
			m_right = right;
		}

		@Override
		public boolean containsInstanceOf(Class c)
		{
			return super.containsInstanceOf(c) || (m_left != null && m_left.containsInstanceOf(c)) || m_right.containsInstanceOf(c);
		}
	}
}
