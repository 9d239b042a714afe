/*
 * Holds a bath's name and path, both empty strings until set; getItemCount gives a fixed 2, one
 * per field, and toString shows both quoted.
 */
package GarbeRen;

/**
 * The temperature bath information. 
 */
public class BathInformation
{
	protected String bathName = "";
	protected String bathPath = "";
	
	public String getBathName() 
	{
		return bathName;
	}

	public String getBathPath()
	{
		return bathPath;
	}

	public void setBathName( String bathName )
	{
		this.bathName = bathName;
	}

	public void setBathPath( String bathPath )
	{
		this.bathPath = bathPath;
	}

	public int getItemCount()
	{
		return 2;
	}

	public String toString()
	{
		return "BathInformation: " + "['" + bathName + "', '" + bathPath + "']";
	}
}
