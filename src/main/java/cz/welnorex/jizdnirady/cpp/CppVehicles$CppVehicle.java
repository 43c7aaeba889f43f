/*
 * A single vehicle entry with an id, a name and a subcategory flag, fixed once built, that can be
 * written to and rebuilt from a parcel.
 */
package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CppVehicles$CppVehicle extends ApiBase$ApiParcelable {

	private final int id;
	private final String name;
	private final boolean isSubcategory;

	public CppVehicles$CppVehicle(int id, String name, boolean isSubcategory) {
		super();
		this.id = id;
		this.name = name;
		this.isSubcategory = isSubcategory;
	}

	public int getId() {
		return id;
	}

	public boolean getIsSubcategory() {
		return isSubcategory;
	}

	public String getName() {
		return name;
	}


	public static final ParcelCreator CREATOR = new ParcelableCreator(9);

	public CppVehicles$CppVehicle(ParcelReader reader) {
		// Fields are read in the same order save writes them (id, name, then the flag), so
		// changing the order on only one side breaks restoring.
		id = reader.readInt();
		name = reader.readString();
		isSubcategory = reader.readBoolean();
	}

	@Override
	public void save(ParcelWriter writer, int flags) {
		writer.write(id);
		writer.write(name);
		writer.write(isSubcategory);
	}

}
