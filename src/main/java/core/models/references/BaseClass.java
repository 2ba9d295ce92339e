/*
 * Adds a background colour, a text colour and a parent ident to the reference row, serialized
 * under the SerializedName names and described for the API schema.
 */
package core.models.references;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

public class BaseClass extends DBaseRefRow
{
	@Schema( description = "Цвет фона" )
	@SerializedName( value = "bkgColor" )
	public int bkgColor;
	@Schema( description = "Цвет текста" )
	@SerializedName( value = "textColor" )
	public int textColor;
	@Schema( description = "Родительский ID" )
	@SerializedName( value = "parent_ident" )
	public int parent_ident;
}
