tafsir|1
arabic|2
