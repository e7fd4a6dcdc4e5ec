-- Sample source database for conf/trend_raw_index_task.xml (see README).
CREATE TABLE NEWS (DOC_ID VARCHAR(40) PRIMARY KEY, REG_DATE VARCHAR(14), TITLE VARCHAR(200),
  BODY VARCHAR(4000), SECTION VARCHAR(40), PRESS VARCHAR(40));
-- STATUS: I = add, U = update, D = delete the document DOC_ID.
CREATE TABLE NEWS_QUEUE (SEQ INT AUTO_INCREMENT PRIMARY KEY, DOC_ID VARCHAR(40), STATUS CHAR(1));
INSERT INTO NEWS VALUES ('n1', '20240501100000', 'Seoul cafe', 'a new cafe opened in seoul', 'life', 'daily');
INSERT INTO NEWS VALUES ('n2', '20240501110000', 'Game night', 'seoul game fans met', 'sports', 'daily');
INSERT INTO NEWS VALUES ('n3', '20240501120000', 'Busan port', 'busan port grows', 'economy', 'weekly');
