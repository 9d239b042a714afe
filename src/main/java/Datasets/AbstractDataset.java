package Datasets;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: SBE Simulator</p>
 *
 * <p>Description: Simple Biomechanics Engine Simulator</p>
 * 
 * A basic implementation of a lot of the provided useful methods.  
 * Datasets can be extended from this class.  
 * </p>
 */

public abstract class AbstractDataset implements Dataset
{
  List<String> fieldNames = new ArrayList<String>(1);
  
  /**
   * A copy is returned, so callers can change the list without touching the dataset's field order.
   */
  public List<String> getFieldNames(){ return new ArrayList<String>(fieldNames); }
  
  public boolean containsField(String field){  return fieldNames.contains(field);  }

  public int indexOf(String field){  return fieldNames.indexOf(field); }
  
  public void renameField(String currentName, String newName)
  {
    int i = fieldNames.indexOf(currentName);
    if (i < 0)
    {
      throw new IllegalArgumentException("no field named " + currentName);
    }
    // Only the name changes; the field keeps its index and data, and a duplicate name is not
    // rejected, so indexOf then finds the first match.
    fieldNames.set(i, newName);
  }
  
  public int numFields(){  return fieldNames.size(); }

}
