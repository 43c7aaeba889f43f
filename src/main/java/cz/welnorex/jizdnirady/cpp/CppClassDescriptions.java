/*
 * Mirrors the class descriptions stored in an opened native data file as parcelable Java records.
 * loadAll reads the count and each entry's id, text, plugin and lang through the
 * WrpClassDescriptions accessors on the file's pointer and collects them into an immutable list.
 * Each record can be written with save and rebuilt through CREATOR, which reads fields in the same
 * order save writes them.
 */
package cz.welnorex.jizdnirady.cpp;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;
import collect.ImmutableList;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.wrp.WrpFileDef;

import java.util.List;

public abstract class CppClassDescriptions
{
	@Keep
	public static class CppClassDescription extends ApiBase.ApiParcelable
	{
		private final String id;

		private final String text;

		private final String plugin;

		private final int lang;

		/**
		 * Holds the four values as given, with no checks for null.
		 */
		public CppClassDescription(String id, String text, String plugin, int lang)
		{
			this.id = id;
			this.text = text;
			this.plugin = plugin;
			this.lang = lang;
		}

		public String getId()
		{
			return id;
		}

		public int getLang()
		{
			return lang;
		}

		public String getPlugin()
		{
			return plugin;
		}

		public String getText()
		{
			return text;
		}

		/**
		 * Writes id, text, plugin and then lang; the ParcelReader constructor reads in this same
		 * order, so changing one requires changing the other.
		 */
		@Override
		public void save(ApiDataWriter writer, int flags)
		{
			writer.write(id);
			writer.write(text);
			writer.write(plugin);
			writer.write(lang);
		}

		public static final String HEADER = "***HEADER***";

		public static final String FOOTER = "***FOOTER***";

		public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
			@Override
			public CppClassDescription readFrom(ParcelReader reader)
			{
				return new CppClassDescription(reader);
			}

			@Override
			public CppClassDescription[] newArray(int size)
			{
				return new CppClassDescription[size];
			}
		};

		public CppClassDescription(ParcelReader reader)
		{
			id = reader.readString();
			text = reader.readString();
			plugin = reader.readString();
			lang = reader.readInt();
		}
	}

	/**
	 * The file must be open, since its native pointer is passed to each accessor; an entry count
	 * of zero gives an empty list. Entries keep their native order, so index i in the result is
	 * entry i in the file.
	 */
	public static List loadAll(CppDataFileClasses.CppDataFile file)
	{
		long pointer = file.getPointer();
		ImmutableList.Builder builder = ImmutableList.builder();
		int count = WrpFileDef.WrpClassDescriptions.getCount(pointer);
		for (int i = 0; i < count; i++)
		{
			builder.add(new CppClassDescription(
					CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpClassDescriptions.getIdS(pointer, i), true),
					CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpClassDescriptions.getTextS(pointer, i), true),
					CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpClassDescriptions.getPluginS(pointer, i), true),
					WrpFileDef.WrpClassDescriptions.getLang(pointer, i)));
		}
		return builder.build();
	}
}
