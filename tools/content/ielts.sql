-- IELTS content set (assets/databases/ielts/): its own rows, run after common.sql.

INSERT INTO media VALUES
 (7, 'IELTS format', 4, 'html/ielts_format.html'),
 (8, 'IELTS scoring', 4, 'html/ielts_scoring.html');
INSERT INTO category VALUES
 (3, 0, 'Vocabulary', 'Everyday and academic words', 0, 2, '2', 2, '{}'),
 (4, 0, 'Listening', 'Conversations and monologues', 0, 3, '3', 2, '{}'),
 (9, 0, 'Course rules', 'How the IELTS works', 0, 9, '9', 2, NULL);
INSERT INTO lesson VALUES
 (3, 'The IELTS format', 1, 9, 1700000000, 1, '1', NULL),
 (4, 'How the IELTS is scored', 1, 9, 1700000000, 2, '2', NULL);
INSERT INTO generated_quiz VALUES
 (111, 'IELTS simulation', 6, 4, 6, 1);
