/*
 * A Room DAO for the Quran tables ayas_ar, juz, surats_juz, quarter and surats. The LiveData
 * queries emit again when their tables change, which the list screens observe. The plain queries
 * block and must run off the main thread, as SuratNoteActivity does with getAya and updateAya.
 */
package inc.com.youbo.dailysupplicationsarabic.main.roomdao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Update;

import core.app.data.local.db.entity.Aya;
import core.app.data.local.db.entity.Aya2;
import core.app.data.local.db.entity.AyaRow;
import core.app.data.local.db.entity.SuratJuz;

import java.util.List;

@Dao
public abstract class AyaDao {

    /**
     * Returns ayas that are favorites or carry a note. Clearing both makes the aya drop out of
     * this list on the next emission.
     */
    @Query("SELECT * FROM ayas_ar WHERE favorite = 1 OR note IS NOT NULL ORDER BY id")
    public abstract LiveData<List<Aya>> getFavoriteOrNotedAyasLive();

    @Query("SELECT * FROM juz ORDER BY id")
    public abstract LiveData<List<AyaRow>> getJuzLive();

    /**
     * Rows come in aya order within the surat, so a list position maps to aya order rather than to
     * id.
     */
    @Query("SELECT * FROM ayas_ar WHERE surat_number = :surat ORDER BY aya_number")
    public abstract LiveData<List<Aya>> getSuratAyasLive(int surat);

    /**
     * Room matches the row by the entity's primary key and writes every column, so any field not
     * taken from the stored row overwrites the stored value.
     */
    @Update
    public abstract void updateAya(Aya aya);

    /**
     * Returns null when no aya has this id.
     */
    @Query("SELECT * FROM ayas_ar WHERE id = :id LIMIT 1")
    public abstract Aya getAya(int id);

    @Query("SELECT * FROM ayas_ar ORDER BY id")
    public abstract List<Aya> getAllAyas();

    /**
     * Favorites only, unlike the live query above, which also includes noted ayas.
     */
    @Query("SELECT * FROM ayas_ar WHERE favorite = 1 ORDER BY id")
    public abstract List<Aya> getFavoriteAyas();

    @Query("SELECT * FROM ayas_ar WHERE note IS NOT NULL ORDER BY id")
    public abstract List<Aya> getNoteAyas();

    /**
     * The ayas of one surat from begin to end; -1 leaves that bound open.
     */
    @Query("SELECT * FROM ayas_ar WHERE surat_number = :surat AND (:begin = -1 OR aya_number >= :begin) AND (:end = -1 OR aya_number <= :end) ORDER BY aya_number")
    public abstract List<Aya> getAyas(int surat, int begin, int end);

    @Query("SELECT * FROM juz ORDER BY id")
    public abstract List<AyaRow> getJuzStarts();

    /**
     * Room expands the array into one placeholder per element; an empty array matches no rows.
     */
    @Query("SELECT * FROM juz WHERE surat_number IN (:surats) ORDER BY id")
    public abstract List<AyaRow> getJuzStarts(Integer[] surats);

    @Query("SELECT * FROM surats_juz WHERE surat_number = :surat ORDER BY aya")
    public abstract List<SuratJuz> getSuratJuzStarts(int surat);

    /**
     * Sorted by surat and then by aya, so each surat's juz starts come together in ascending
     * order.
     */
    @Query("SELECT * FROM surats_juz ORDER BY surat_number, aya")
    public abstract List<SuratJuz> getSuratJuzList();

    /**
     * Rows of the quarter table are mapped to Aya2.
     */
    @Query("SELECT * FROM quarter ORDER BY id")
    public abstract List<Aya2> getAllQuarters();

    /**
     * The aya count of every surat, in surat order.
     */
    @Query("SELECT aya_count FROM surats ORDER BY id")
    public abstract List<Integer> getSuratAyaCounts();
}
