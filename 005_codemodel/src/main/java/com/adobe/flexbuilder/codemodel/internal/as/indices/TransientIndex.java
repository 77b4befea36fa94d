package com.adobe.flexbuilder.codemodel.internal.as.indices;

public abstract class TransientIndex {
	
	// constructor calls reset() to initialize the index
	public TransientIndex() {
		// This calls an abstract method from the constructor, so a subclass's reset runs before
		// that subclass's own field initializers have run.
		reset();
	}

	// initialize the internal state
	public abstract void reset();

}
