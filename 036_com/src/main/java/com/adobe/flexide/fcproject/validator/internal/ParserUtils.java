package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.util.CollectionsUtil;
import com.adobe.flexide.fcproject.internal.FCProjectMessages;
import com.adobe.flexide.fcproject.validator.InternalException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Utilities for defining and processing simple grammars over the lexemes that we need to validate.
 */
@SuppressWarnings("nls")
class ParserUtils
{
	// *** Construction primitives ***
	
	public static interface ILazyReference<T> {
		T get();
	}
	
	public static abstract class SingletonFactory<T> implements ILazyReference<T> 
	{
		T instance;
		
		@Override
		public T get() {
			// A null result from newInstance is not cached, so newInstance runs again on the next
			// get.
			if(instance == null) {
				instance = newInstance();
			}
			return instance;
		}
		
		protected abstract T newInstance();
	}
	
	/**
	 * Decides whether a lexeme is one that a given {@link Construction} handles.
	 * What to actually do when that lookahead occurs is encapsulated in a corresponding {@link Matcher}.
	 */
	public static abstract class Lookahead<T>
	{
		public abstract boolean matches(T lexeme, ValidationPass vp) throws InternalException;
		
		public abstract String toUserString(ValidationPass vp);
	}
	
	public static class TrivialLookahead<T> extends Lookahead<T>
	{
		@Override
		public boolean matches(T lexeme, ValidationPass vp) throws InternalException {
			return true;
		}
		
		@Override
		public String toUserString(ValidationPass vp) {
			return FCProjectMessages.getString("Validator.Lookahead.Anything");
		}
	}
	
	/**
	 * A lookahead which does not match if any of its sub-lookaheads fail.
	 * Empty CompositeLookaheads match successfully (like "vacuous truth").
	 */
	public static class CompositeLookahead<T> extends Lookahead<T>
	{
		private final Lookahead<T>[] subLookaheads;
		
		public CompositeLookahead(Lookahead<T>... subLookaheads) {
			this.subLookaheads = subLookaheads;
		}

		@Override
		public boolean matches(T lexeme, ValidationPass vp) throws InternalException {
			// Stops at the first failing sub-lookahead, so later ones are not evaluated.
			for (Lookahead<T> l : subLookaheads)
				if (!l.matches(lexeme, vp))
					return false;
			return true;
		}
		
		@Override
		public String toUserString(final ValidationPass vp) {
			List<String> subUserStrings = CollectionsUtil.map(Arrays.asList(subLookaheads),
					new CollectionsUtil.IMapFunction<Lookahead<T>, String>() {
						@Override
						public String apply(Lookahead<T> input) {
							return input.toUserString(vp);
						}
			});
			return FCProjectMessages.all(subUserStrings);
		}
	}
	
	/**
	 * A lookahead which does not match if all of its sub-lookaheads fail.
	 * Empty SelectLookaheads never match (since they have no sub-lookaheads).
	 */
	public static class SelectLookahead<T> extends Lookahead<T>
	{
		private Construction<T>[] constructions;

		public SelectLookahead(Construction<T>... constructions) {
			this.constructions = constructions;
		}

		@Override
		public boolean matches(T lexeme, ValidationPass vp) throws InternalException {
			// Uses each construction's lookahead only; the constructions' matchers and occurrence
			// rules play no part here.
			for (Construction<T> cons : constructions) {
				if (cons.getLookahead().matches(lexeme, vp)) {
					return true;
				}
			}
			return false;
		}
		
		@Override
		public String toUserString(ValidationPass vp) {
			return ParserUtils.toUserString(constructions, false, vp);
		}
	}

	public static abstract class Matcher<T>
	{
		public abstract void match(T lexeme, ValidationPass vp) throws InternalException, FatalValidationException;
	}
	
	public static class NullLookahead<T> extends Lookahead<T>
	{
		@Override
		public boolean matches(T lexeme, ValidationPass vp) throws InternalException {
			// Matches only a null lexeme, so it can describe the end of input or an absent item.
			return lexeme == null;
		}

		@Override
		public String toUserString(ValidationPass vp) {
			return String.valueOf((Object)null);
		}
	}
	
	public static class TrivialMatcher<T> extends Matcher<T>
	{
		@Override
		public void match(T lexeme, ValidationPass vp) throws InternalException, FatalValidationException {
			// nothing to do here
		}
	}
	
	public static class CompositeMatcher<T> extends Matcher<T>
	{
		private final Object[] subMatchers;
		
		/**
		 * @param subMatchers either {@link Matcher} objects or {@link Matcher} {@link ILazyReference} objects.
		 */
		public CompositeMatcher(Object... subMatchers) {
			this.subMatchers = subMatchers;
		}
		
		@Override
		public void match(T lexeme, ValidationPass vp) throws InternalException, FatalValidationException {
			for (Object sm : subMatchers) {
				Matcher<T> smAsType = null;
				// A lazy reference is resolved on every match call, so a reference can point to a
				// matcher built later, which allows recursive grammars.
				if (sm instanceof ILazyReference<?>) {
					smAsType = (Matcher<T>) (((ILazyReference<?>)sm).get());
				}
				else if (sm instanceof Matcher<?>) {
					smAsType = (Matcher<T>) sm;
				}
				else
					assert false;
				
				assert smAsType != null;
				smAsType.match(lexeme, vp);
			}
		}
	}
	
	public static class SelectMatcher<T> extends Matcher<T>
	{
		private final Construction<T>[] constructions;

		@SuppressWarnings("unchecked")
		public SelectMatcher(Construction<T>... constructions) {
			this.constructions = constructions;
		}
		
		@Override
		public void match(T lexeme, ValidationPass vp) throws InternalException, FatalValidationException {
			// The first construction whose lookahead accepts wins; if none does, nothing is
			// matched and only the assertion reports it.
			for (Construction<T> cons : constructions) {
				if (cons.getLookahead().matches(lexeme, vp)) {
					cons.getMatcher().match(lexeme, vp);
					return;
				}
			}
			assert false;
		}
	}
	
	public static abstract class Construction<T>
	{
		protected Lookahead<T> lookahead;
		protected Matcher<T> matcher;
		protected ILazyReference<Matcher<T>> matcherRef;
		protected IOccurrenceRule occurrenceRule;
		
		public Construction(Lookahead<T> lookahead, Matcher<T> matcher, IOccurrenceRule occurrenceRule) {
			this.lookahead = lookahead;
			this.matcher = matcher;
			this.occurrenceRule = occurrenceRule;
		}
		
		public Construction(Lookahead<T> lookahead, ILazyReference<Matcher<T>> matcherRef, IOccurrenceRule occurrenceRule) {
			this.lookahead = lookahead;
			this.matcherRef = matcherRef;
			this.occurrenceRule = occurrenceRule;
		}
		
		public Construction(Lookahead<T> lookahead, Matcher<T> matcher) {
			this(lookahead, matcher, OccurrenceRule.ANY);
		}
		
		public Construction(Lookahead<T> lookahead, ILazyReference<Matcher<T>> matcherRef) {
			this(lookahead, matcherRef, OccurrenceRule.ANY);
		}

		public Lookahead<T> getLookahead() {
			return lookahead;
		}
		
		/**
		 * The lazy reference is resolved only once and the result kept; if neither field is set
		 * this returns null.
		 */
		public Matcher<T> getMatcher() {
			if (matcher == null && matcherRef != null) {
				matcher = matcherRef.get();
			}
			return matcher;
		}
		

		public IOccurrenceRule getOccurrenceRule() {
			return occurrenceRule;
		}
	}
	
	/**
	 * A {@link IOccurrenceRule} describes what number of matches count as correct
	 * (see also: {@link IMatchAllErrorHandler}).
	 */
	public static interface IOccurrenceRule
	{
		/**
		 * @param numOccurrences
		 * @return (let x = numOccurrences) -1 if x < min, 0 if min <= x <= max, 1 if x > max.
		 */
		int match(int numOccurrences);
	}
	
	public static class RangeOccurrenceRule implements IOccurrenceRule
	{
		private final Integer /* null=unbounded */ min, max;
		
		public RangeOccurrenceRule(Integer minInclusive, Integer maxInclusive) {
			this.min = minInclusive;
			this.max = maxInclusive;
		}
		
		@Override
		public int match(int numOccurrences) {
			// A null bound is ignored; with both null every count returns 0. The lower bound is
			// checked first, so if min exceeds max, a count below min gives -1.
			if (min != null && numOccurrences < min) {
				return -1;
			}
			else if (max != null && numOccurrences > max) {
				return 1;
			}
			else {
				return 0;
			}
		}
	}
	
	/**
	 * Here are a few special occurrence rules for helping to specify logical constraints.
	 */
	public static enum OccurrenceRule implements IOccurrenceRule
	{
		ZERO, ONE, ONE_OR_ZERO, ONE_OR_MORE, ANY;

		@Override
		public int match(int numOccurrences) {
			// Results follow the IOccurrenceRule contract; for ZERO a count of 0 falls through to
			// return 0.
			switch (this) {
			case ZERO:
				if (numOccurrences > 0) {
					return 1;
				}
				break;
			case ONE:
				if (numOccurrences < 1) {
					return -1;
				}
				else if (numOccurrences > 1) {
					return 1;
				}
				break;
			case ONE_OR_ZERO:
				if (numOccurrences > 1) {
					return 1;
				}
				break;
			case ONE_OR_MORE:
				if (numOccurrences < 1) {
					return -1;
				}
				break;
			case ANY:
				break;
			}
			return 0;
		}
	}
	
	// ======================================================================
	
	public static interface IMatchAllErrorHandler<T>
	{
		void logUnexpected(ValidationPass vp, T lexeme, Construction<T>[] constructions) throws InternalException;

		void logOvermatched(ValidationPass vp, T lexeme, Construction<T> cons, Construction<T>[] constructions) throws InternalException;

		void logMissing(ValidationPass vp, Construction<T> cons) throws InternalException;
	}
	
	// ======================================================================
	
	/**
	 * Helps avoid logging the same problem more than once for the same set of model items.
	 */
	public static class MultiStateErrorConsolidator
	{
		private Set<List<IMXMLItem>> markedItems = new HashSet<List<IMXMLItem>>();
		
		/**
		 * @return true iff it's time to log (i.e. such a problem hasn't been logged for these items yet).
		 */
		public boolean shouldLog(Collection<? extends IMXMLItem> items) {
			// Problems are keyed by the list of base items, so the same items in a different order
			// count as a new set.
			return markedItems.add(ModelUtils.getBaseItems(items));
		}
		
		/**
		 * <em>Convenience method.</em>
		 * @see {@link MultiStateErrorConsolidator#shouldLog(Collection)}
		 */
		public boolean shouldLog(IMXMLItem... items) {
			return shouldLog(Arrays.asList(items));
		}
	}
	
	// ======================================================================
	
	/**
	 * Runs the matcher and reports how many problems it added.
	 * 
	 * @return the number of new errors added to vp
	 */
	public static <T> int matchAndReturnNumErrors(Matcher<T> matcher, T lexeme, ValidationPass vp) throws InternalException, FatalValidationException
	{
		// The difference is taken on getProblems(), which drops lower-squeakiness problems per
		// file, so it can be smaller or even negative when a new problem hides earlier ones.
		int numProblemsBefore = vp.getProblems().size();
		matcher.match(lexeme, vp);
		int numProblemsAfter = vp.getProblems().size();
		return numProblemsAfter - numProblemsBefore;
	}
	
	// ======================================================================
	
	public static <T> boolean match(T lexeme, Construction<T>[] constructions, ValidationPass vp) throws InternalException, FatalValidationException
	{
		for (Construction<T> cons : constructions) {
			if (cons.getLookahead().matches(lexeme, vp)) {
				cons.getMatcher().match(lexeme, vp);
				return true;
			}
		}
		return false;
	}
	
	public static <T> void matchAll(
			IMatchAllErrorHandler<T> handler,
			Collection<? extends T> lexemes,
			Construction<T>[] constructions,
			ValidationPass vp,
			IProgressMonitor monitor) throws InternalException, FatalValidationException
	{
		// Progress is one unit per input lexeme, matching the single worked(1) call per loop
		// iteration.
		monitor.beginTask(null, lexemes.size());
		
		List<T> unmatchedLexemes = new ArrayList<T>();
		unmatchedLexemes.addAll(lexemes);
		
		// Keys are Construction instances; without equals overrides, duplicate entries of the same
		// instance in the array share one count.
		Map<Construction<T>, List<T>> occurrences = new HashMap<Construction<T>, List<T>>();
		for (Construction<T> cons : constructions) {
			occurrences.put(cons, new ArrayList<T>());
		}
		
		Iterator<T> iter = unmatchedLexemes.iterator();
		while (iter.hasNext()) {
			T lexeme = iter.next();
			
			// Constructions are tried in array order and the first whose lookahead matches claims
			// the lexeme, so an earlier, broader lookahead hides later ones; each lexeme counts
			// toward at most one construction.
			for (Construction<T> cons : constructions) {
				if (cons.getLookahead().matches(lexeme, vp)) {
					// Removing through the iterator leaves only lexemes that no lookahead
					// accepted, which are reported as unexpected after the loop.
					iter.remove();
					occurrences.get(cons).add(lexeme);
					
					// The count already includes this lexeme, so with ONE the first hit gives 0
					// and runs the matcher, while a second hit gives 1 and is logged as
					// overmatched without being matched.
					if (cons.getOccurrenceRule().match(occurrences.get(cons).size()) <= 0) {
						cons.getMatcher().match(lexeme, vp);
					}
					else {
						handler.logOvermatched(vp, lexeme, cons, constructions);
					}
					break;
				}
			}
			monitor.worked(1);
		}
		
		for (T lexeme : unmatchedLexemes) {
			handler.logUnexpected(vp, lexeme, constructions);
		}
		
		// Missing occurrences are checked only after every lexeme has been seen, because a count
		// below the minimum is final only at the end; counts above the maximum were already
		// reported one lexeme at a time.
		for (Construction<T> cons : constructions) {
			int numOccurrences = occurrences.get(cons).size();
			if (cons.getOccurrenceRule().match(numOccurrences) < 0) {
				handler.logMissing(vp, cons);
			}
		}
		
		monitor.done();
	}
	
	public static <T> void matchAll(
			IMatchAllErrorHandler<T> handler,
			Collection<? extends T> lexemes,
			Construction<T>[] constructions,
			ValidationPass vp) throws InternalException, FatalValidationException
	{
		matchAll(handler, lexemes, constructions, vp, new NullProgressMonitor());
	}
	
	// ======================================================================
	
	/**
	 * A checker kept on the {@link ValidationPass} scoped checker stack that turns in its problems
	 * when it is popped.
	 */
	public static interface IScopedChecker
	{
		/**
		 * Logs the problems collected so far and resets this checker.
		 */
		public abstract void logErrorsAndReset(Object lexeme, ValidationPass vp);
	}
	
	/**
	 * Note: these are not guaranteed to be <em>symmetric</em> calls; use the VP scoped checker stack at own risk.
	 */
	public static class PushScopedCheckers<T> extends Matcher<T>
	{
		private final IScopedChecker[] checkers;
		
		public PushScopedCheckers(IScopedChecker... checkers)
		{
			this.checkers = checkers;
		}
		
		@Override
		public void match(T lexeme, ValidationPass vp) throws InternalException, FatalValidationException {
			for (IScopedChecker checker : checkers) {
				vp.pushScopedChecker(checker);
			}
		}
	}
	
	/**
	 * Note: these are not guaranteed to be <em>symmetric</em> calls; use the VP scoped checker stack at own risk.
	 */
	public static class PopScopedCheckers<T> extends Matcher<T>
	{
		private final int count;
		
		public PopScopedCheckers(int count) {
			this.count = count;
		}

		@Override
		public void match(T lexeme, ValidationPass vp) throws InternalException, FatalValidationException {
			// Pops the top count checkers, innermost first; popping more than were pushed makes
			// removeFirst throw.
			for (int i = 0; i < count; ++i) {
				IScopedChecker top = vp.popScopedChecker();
				top.logErrorsAndReset(lexeme, vp);
			}
		}
	}
	
	// ======================================================================
	
	/**
	 * Prints the lookaheads of the given {@link Construction}s as a list of alternatives,
	 * optionally sorted.
	 */
	public static String toUserString(Construction<?>[] constructions, boolean sort, final ValidationPass vp)
	{
		List<String> constructionStrs = CollectionsUtil.map(Arrays.asList(constructions), new CollectionsUtil.IMapFunction<Construction<?>, String>()
		{
			@Override
			public String apply(Construction<?> input) {
				return input.getLookahead().toUserString(vp);
			}
		});
		// Sorting is optional so callers that list alternatives in priority order can keep that
		// order.
		if (sort) {
			Collections.sort(constructionStrs);
		}
		return FCProjectMessages.any(constructionStrs);
	}
}
