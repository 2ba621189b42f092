-- Schema of the content (learning) database shipped in assets/databases/<contest>/.
-- Read by LearningProvider / GenericAKLearningProvider once attached to the user database;
-- every table name exists only here (user tables are made by UserLearningDatabase).
-- Column names of a table and of the tables it is joined with must not clash where the
-- provider selects "*" from a join in a sub query (lesson_media + media, category_quiz +
-- category_generated_quiz).

CREATE TABLE category (id INTEGER PRIMARY KEY, parent_id INTEGER NOT NULL DEFAULT 0, name TEXT NOT NULL,
  description TEXT, nb_child INTEGER NOT NULL DEFAULT 0, position INTEGER, position_label TEXT,
  state INTEGER NOT NULL DEFAULT 2, metadata TEXT);
CREATE TABLE media (id INTEGER PRIMARY KEY, name TEXT, type INTEGER NOT NULL, url TEXT NOT NULL);
CREATE TABLE category_media (category_fk_id INTEGER NOT NULL, media_fk_id INTEGER NOT NULL, position INTEGER, position_label TEXT);
CREATE TABLE quiz (id INTEGER PRIMARY KEY, name TEXT NOT NULL, type INTEGER NOT NULL, nb_question INTEGER,
  pass_mark REAL, total_mark REAL, level INTEGER, metadata TEXT);
CREATE TABLE category_quiz (category_fk_id INTEGER NOT NULL, quiz_fk_id INTEGER NOT NULL, position INTEGER, position_label TEXT);
CREATE TABLE quiz_media (quiz_fk_id INTEGER NOT NULL, media_fk_id INTEGER NOT NULL, position INTEGER, position_label TEXT);
CREATE TABLE quiz_question (quiz_fk_id INTEGER NOT NULL, question_fk_id INTEGER NOT NULL, position INTEGER, position_label TEXT);
CREATE TABLE question (id INTEGER PRIMARY KEY, title TEXT, level INTEGER);
CREATE TABLE question_media (question_fk_id INTEGER NOT NULL, media_fk_id INTEGER NOT NULL, position INTEGER, position_label TEXT);
CREATE TABLE sub_question (id INTEGER PRIMARY KEY, question_fk_id INTEGER NOT NULL, title TEXT, type INTEGER NOT NULL,
  display INTEGER NOT NULL, position INTEGER, position_label TEXT, media_fk_id INTEGER, rating REAL);
CREATE TABLE answer (id INTEGER PRIMARY KEY, sub_question_fk_id INTEGER NOT NULL, content TEXT, valid_answer INTEGER NOT NULL DEFAULT 0,
  hole_index INTEGER NOT NULL DEFAULT 0, position INTEGER, position_label TEXT);
CREATE TABLE answer_media (answer_fk_id INTEGER NOT NULL, media_fk_id INTEGER NOT NULL, position INTEGER, position_label TEXT);
CREATE TABLE explanation (id INTEGER PRIMARY KEY, sub_question_fk_id INTEGER NOT NULL, content TEXT, content_type INTEGER NOT NULL,
  position INTEGER, position_label TEXT);
CREATE TABLE explanation_media (explanation_fk_id INTEGER NOT NULL, media_fk_id INTEGER NOT NULL, position INTEGER, position_label TEXT);
CREATE TABLE lesson (id INTEGER PRIMARY KEY, title TEXT NOT NULL, level INTEGER, category_fk_id INTEGER NOT NULL,
  last_modified_timestamp INTEGER, position INTEGER, position_label TEXT, metadata TEXT);
CREATE TABLE lesson_media (lesson_fk_id INTEGER NOT NULL, media_fk_id INTEGER NOT NULL, position INTEGER, position_label TEXT);
CREATE TABLE lesson_quiz (lesson_fk_id INTEGER NOT NULL, quiz_fk_id INTEGER NOT NULL, position INTEGER, position_label TEXT);
CREATE TABLE generated_quiz (id INTEGER PRIMARY KEY, name TEXT NOT NULL, nb_question INTEGER NOT NULL, pass_mark REAL,
  total_mark REAL, type INTEGER NOT NULL);
CREATE TABLE category_generated_quiz (category_fk_id INTEGER NOT NULL, generated_quiz_fk_id INTEGER NOT NULL);
