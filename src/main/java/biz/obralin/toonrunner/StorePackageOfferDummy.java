/*
 * Store entry with every field at its default, for code that fills fields itself.
 */
package biz.obralin.toonrunner;

public class StorePackageOfferDummy extends StorePackage
{	
	protected StorePackageOfferDummy()
	{
		super(null); 
	}
}
