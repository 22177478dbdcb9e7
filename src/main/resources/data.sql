-- Reference rows, run at start after the schema update; every statement must be idempotent.
SELECT 1;
