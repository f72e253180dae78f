package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class representing an array type in json. An array is a list of {@link JsonElement}s each of 
 * which can be of a different type. This is an adapter for methods in {@link ArrayList}. 
 */
public final class JsonArray extends JsonElement implements Iterable<JsonElement> {
  /**
   * Keeps insertion order and duplicates, and never holds null.
   */
  private final List<JsonElement> elements;
  
  public JsonArray() {
    this.elements = new ArrayList<JsonElement>();
  }

  /**
   * Adds the specified element to self.
   * @param element the element that needs to be added to the array.
   */
  public void add(JsonElement element) {
    // A null element is stored as EmptyMarker.INSTANCE, so later reads and equals() never meet
    // null.
    if (element == null) {
      element = EmptyMarker.INSTANCE;
    }
    elements.add(element);
  }

  @Override
  public Iterator<JsonElement> iterator() {
    // Backed by the live list, so remove() on this iterator changes the array.
    return elements.iterator();
  }

  @Override 
  public Number getAsNumber() {
    // Only a single-element array converts. Empty or longer arrays throw IllegalStateException, as
    // in the other getAs methods.
    if (elements.size() == 1) {
      return elements.get(0).getAsNumber();
    }
    throw new IllegalStateException();
  }

  /**
   * convenience method to get this array as a String if it contains a single element. This method
   * calls {@link #getAsString()} on that element.
   * 
   * @return get this element as a String.
   */
  @Override
  public String getAsString() {
    if (elements.size() == 1) {
      return elements.get(0).getAsString();
    }
    throw new IllegalStateException();
  }

  /**
   * convenience method to get this array as a double if it contains a single element. This method
   * calls {@link #getAsDouble()} on that element.
   * 
   * @return get this element as a double.
   */
  @Override
  public double getAsDouble() {
    if (elements.size() == 1) {
      return elements.get(0).getAsDouble();
    }
    throw new IllegalStateException();
  }

  /**
   * convenience method to get this array as a long if it contains a single element. This method
   * calls {@link #getAsLong()} on that element.
   * 
   * @return get this element as a long.
   */
  @Override
  public long getAsLong() {
    if (elements.size() == 1) {
      return elements.get(0).getAsLong();
    }
    throw new IllegalStateException();
  }

  /**
   * convenience method to get this array as an integer if it contains a single element. This method
   * calls {@link #getAsInt()} on that element.
   * 
   * @return get this element as an integer.
   */
  @Override
  public int getAsInt() {
    if (elements.size() == 1) {
      return elements.get(0).getAsInt();
    }
    throw new IllegalStateException();
  }

  /**
   * convenience method to get this array as a boolean if it contains a single element. This method
   * calls {@link #getAsBoolean()} on that element.
   * 
   * @return get this element as a boolean.
   */
  @Override
  public boolean getAsBoolean() {
    if (elements.size() == 1) {
      return elements.get(0).getAsBoolean();
    }
    throw new IllegalStateException();
  }

  /**
   * Returns true if the specified object is equal to this 'JsonArray'. To be equal all elements, in
   * order must be equal.
   *
   * @param obj the object to compare for equality.
   * @return true if the specified object is equal to this 'JsonArray'
   */
  @Override
  public boolean equals(Object obj) {
    // List.equals compares pairwise by position, so the same elements in another order do not
    // match.
    return obj == this || (obj instanceof JsonArray
        && ((JsonArray)obj).elements.equals(elements));
  }

  @Override
  public int hashCode() {
    // Derived from the same list as equals(), so equal arrays hash alike.
    return elements.hashCode();
  }

}
